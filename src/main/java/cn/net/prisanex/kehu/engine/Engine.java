/*
 * Declares the HTTP endpoints that Retrofit turns into calls against the base URL set in App.
 * Every method returns a Call that has not run yet, and callers parse its raw ResponseBody as JSON
 * themselves. Most form posts carry a sign field, which the caller computes as an MD5 hex string
 * over some request values plus a fixed salt.
 */
package cn.net.prisanex.kehu.engine;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface Engine {

	@FormUrlEncoded
	@POST("Api/User/login")
	Call<ResponseBody> login(@Field("mobile") String mobile, @Field("password") String password, @Field("device") String device, @Field("sign") String sign);

	/**
	 * code is generated on the device by BaseActivity.sendIdenCode and passed here together with
	 * the mobile it is meant for.
	 */
	@FormUrlEncoded
	@POST("Api/User/sendIdenCode")
	Call<ResponseBody> sendIdenCode(@Field("code") String code, @Field("mobile") String mobile, @Field("sign") String sign);

	@FormUrlEncoded
	@POST("Api/User/register")
	Call<ResponseBody> register(@Field("mobile") String mobile, @Field("password") String password, @Field("nickname") String nickname, @Field("code") String code, @Field("alipay") String alipay, @Field("device") String device, @Field("sign") String sign);

	@FormUrlEncoded
	@POST("Api/User/forgetPwd")
	Call<ResponseBody> forgetPwd(@Field("mobile") String mobile, @Field("code") String code, @Field("password") String password, @Field("sign") String sign);

	@FormUrlEncoded
	@POST("Api/User/getUserMoney")
	Call<ResponseBody> getUserMoney(@Field("user_id") String userId, @Field("sign") String sign);

	@FormUrlEncoded
	@POST("Api/User/tiXian")
	Call<ResponseBody> tiXian(@Field("user_id") String userId, @Field("money") String money, @Field("sign") String sign);

	/**
	 * Unlike the other user calls, this one and getCharge take no sign field.
	 */
	@FormUrlEncoded
	@POST("Api/User/updateUserInfo")
	Call<ResponseBody> updateUserInfo(@Field("nickname") String nickname, @Field("alipay") String alipay, @Field("user_id") String userId);

	@FormUrlEncoded
	@POST("Api/Index/getCharge")
	Call<ResponseBody> getCharge(@Field("user_id") String userId);

	@GET("Api/Driver/loadCarType")
	Call<ResponseBody> loadCarType();

	/**
	 * Sends a single image as one multipart part, which the caller builds.
	 */
	@Multipart
	@POST("Api/Driver/upImg")
	Call<ResponseBody> upImg(@Part MultipartBody.Part img);

	/**
	 * The last field is named key rather than sign, and every value, including sex and isbendi,
	 * travels as a string.
	 */
	@FormUrlEncoded
	@POST("Api/Driver/enroll")
	Call<ResponseBody> enroll(@Field("name") String name, @Field("sex") String sex, @Field("mobile") String mobile, @Field("user_id") String userId,
			@Field("sfz_imga") String sfzImgA, @Field("sfz_imgb") String sfzImgB, @Field("jsimg") String jsImg,
			@Field("xsimg_a") String xsImgA, @Field("xsimg_b") String xsImgB, @Field("cartype") String carType,
			@Field("isbendi") String isBendi, @Field("key") String key);
}
