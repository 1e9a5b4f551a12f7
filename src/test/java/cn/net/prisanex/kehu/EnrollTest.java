/*
 * Robolectric tests for driver enrolment. Setup grants camera and storage permissions and puts
 * five copies of an app icon and one oversized file in the public Pictures folder. pick drives the
 * image selector and hands its result back to EnrollActivity, and fillAndUpload picks all five
 * photos and then fills the text fields and checkboxes. The tests cover a full submit and the
 * refusal of a repeated mobile, the HTTP failure toasts, and the order in which submit reports
 * missing parts.
 */
package cn.net.prisanex.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import cn.net.prisanex.kehu.ui.activity.EnrollActivity;
import cn.net.prisanex.kehu.ui.activity.MainActivity;

import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EnrollTest extends ScreenTest {

    /**
     * One button per required photo; index i goes with the file photo i.png.
     */
    static final int[] PHOTOS = {R.id.enroll_tv_idfront, R.id.enroll_tv_idback, R.id.enroll_tv_drivingidfront,
            R.id.enroll_tv_drivingidback, R.id.enroll_tv_jsz};

    File pictures;

    @Before
    public void photosAndUser() throws Exception {
        signInPartner();
        // Permissions are granted ahead of time, so the taps in pick go straight on to the
        // selector.
        shadowOf(App.mApp).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (int i = 0; i < PHOTOS.length; i++) {
            Files.copy(new File("src/main/res/mipmap-mdpi/user.png").toPath(), new File(pictures, "photo" + i + ".png").toPath());
        }
        // Two MiB of zeros plus one byte, one byte over the 2M limit the size toast names.
        Files.write(new File(pictures, "big.png").toPath(), new byte[2 * 1024 * 1024 + 1]);
    }

    /** Taps a photo's button, picks the file in the selector and hands its answer back. */
    void pick(EnrollActivity enroll, int button, String name) {
        tap(enroll, button);
        ShadowActivity.IntentForResult request = shadowOf(enroll).getNextStartedActivityForResult();
        ImageSelectorActivity selector = follow(enroll, ImageSelectorActivity.class);
        // The selector's first content child is taken as its file list, and its items are compared
        // as file paths.
        ListView list = (ListView) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(new File(pictures, name).getPath())) list.performItemClick(null, i, i);
        }
        // The selector's result code and intent are handed back by hand, paired with the original
        // request, so EnrollActivity receives them as its activity result.
        shadowOf(enroll).receiveResult(request.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    EnrollActivity fillAndUpload(EnrollActivity enroll) {
        for (int i = 0; i < PHOTOS.length; i++) {
            pick(enroll, PHOTOS[i], "photo" + i + ".png");
            // Each pick starts an upload behind a dialog; waiting for it to close keeps the
            // uploads from overlapping.
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        type(enroll, R.id.enroll_et_name, "王师傅");
        type(enroll, R.id.enroll_et_tel, "13500000005");
        tap(enroll, R.id.enroll_cb_man);
        tap(enroll, R.id.enroll_cb_locala);
        tap(enroll, R.id.enroll_cb_lic);
        return enroll;
    }

    @Test
    public void enrolsOncePerMobile() {
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.main_tv_enroll);
        EnrollActivity enroll = follow(main, EnrollActivity.class);
        Spinner carTypes = (Spinner) enroll.findViewById(R.id.enroll_spn_cartype);
        // A count of four means the car types have loaded, and position 2 holds B1.
        await(() -> carTypes.getCount() == 4);
        assertEquals("B1", carTypes.getItemAtPosition(2).toString());
        carTypes.setSelection(2);

        fillAndUpload(enroll);
        // A finished upload hides the label that stood in for that photo.
        assertEquals(ViewGroup.GONE, enroll.findViewById(R.id.enroll_tv_idfrontstr).getVisibility());
        await(() -> ((ImageView) enroll.findViewById(R.id.enroll_iv_jsz)).getDrawable() != null);
        tap(enroll, R.id.enroll_tv_sub);
        awaitToast("资料已提交");
        assertTrue(enroll.isFinishing());

        // A second enrolment with the same mobile must be refused by the server.
        EnrollActivity again = fillAndUpload(start(EnrollActivity.class));
        tap(again, R.id.enroll_tv_sub);
        awaitToast("手机号已参与过报名");
    }

    @Test
    public void httpErrorShowsFailure() {
        serverAnswersNotFound();
        EnrollActivity enroll = start(EnrollActivity.class);
        awaitToast("请求异常");
        pick(enroll, R.id.enroll_tv_idfront, "photo0.png");
        awaitToast("上传异常");
    }

    @Test
    public void submitChecksEachPart() {
        EnrollActivity enroll = start(EnrollActivity.class);
        // The oversized file is refused before any upload, with a size toast.
        pick(enroll, R.id.enroll_tv_idfront, "big.png");
        assertEquals("上传的图片不能超过2M", ShadowToast.getTextOfLatestToast());

        // Submit checks the agreement, then sex, then the photos, and stops at the first missing
        // one; each later tap supplies one part and shows the next message.
        tap(enroll, R.id.enroll_tv_sub);
        assertEquals("报名需同意“示例出行”的相关协议", ShadowToast.getTextOfLatestToast());
        tap(enroll, R.id.enroll_cb_lic);
        type(enroll, R.id.enroll_et_name, "王师傅");
        tap(enroll, R.id.enroll_tv_sub);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        tap(enroll, R.id.enroll_cb_woman);
        type(enroll, R.id.enroll_et_tel, "13500000006");
        tap(enroll, R.id.enroll_tv_sub);
        assertEquals("请上传正面身份证", ShadowToast.getTextOfLatestToast());
    }
}
