/*
 * Holds the signed-in user with field names Gson matches to JSON keys. It is Serializable so
 * SPUtils can store it Base64-encoded under the usermodel key, and only nickname and alipay change
 * after loading.
 */
package cn.net.prisanex.kehu.model;

import java.io.Serializable;

public class UserModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_id;
	private String mobile;
	private String nickname;
	private String user_type;
	private String alipay;

	public String getUser_id() {
		return user_id;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUser_type() {
		return user_type;
	}

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}
}
