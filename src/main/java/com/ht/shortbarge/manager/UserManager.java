/*
 * Holds the signed-in driver as a User and mirrors its fields in app preferences under
 * Config.prefName, through the shared instance from instance. Login JSON goes through setUserJson
 * into the User, and then saveUser writes it out; loadLocalUser reads it back, and clearUser
 * blanks the stored keys. The parameter helpers and AutoLogin read phone and password from the
 * shared instance to build request maps, and getMd5 hashes the password for login checks.
 */
package com.ht.shortbarge.manager;

import android.content.Context;
import android.widget.Toast;

import com.ht.shortbarge.bean.User;
import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.AppConfig;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.WorkResultListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
	private User user;
	private Context context;
	private static UserManager manager;

	/**
	 * Later calls with a non-null context replace the stored one, so getContext returns the most
	 * recent context given.
	 */
	public static UserManager instance(Context context) {
		if (manager == null) {
			manager = new UserManager(context);
		} else if (context != null) {
			manager.context = context;
		}
		return manager;
	}

	public UserManager(Context context) {
		user = new User();
		this.context = context;
		System.out.println("重新开始");
	}

	/**
	 * id is required: a missing id throws before any field changes, and the other keys are copied
	 * only when present.
	 */
	public void setUserJson(JSONObject json) throws JSONException {
		user.setId(json.getLong("id"));
		if(json.has("username")){
			user.setName(json.getString("username"));
		}
		if(json.has("status")){
			user.setStatus(json.getInt("status"));
		}
		if(json.has("cartype")){
			user.setCartype(json.getString("cartype"));
		}
		if(json.has("tixianbank")){
			user.setTixianbank(json.getString("tixianbank"));
		}
		if(json.has("tixiancardno")){
			user.setTixiancardno(json.getString("tixiancardno"));
		}
		saveUser();
	}

	public void saveUser() {
		try {
			// Writes only when a phone or password is known in memory, so user data set before
			// those exist is not stored.
			if (user.getPass() != null || user.getPhone() != null) {
				AppConfig.modifyPreference(context, Config.prefName, "phone",
						user.getPhone());
				AppConfig.modifyPreference(context, Config.prefName, "pass",
						user.getPass());
				AppConfig.modifyPreference(context, Config.prefName, "userid",
						"" + user.getId());
				AppConfig.modifyPreference(context, Config.prefName, "name",
						user.getName());
				AppConfig.modifyPreference(context, Config.prefName, "status",
						"" + user.getStatus());
				AppConfig.modifyPreference(context, Config.prefName, "cartype",
						user.getCartype());
				AppConfig.modifyPreference(context, Config.prefName,
						"tixiancardno", user.getTixiancardno());
				AppConfig.modifyPreference(context, Config.prefName,
						"tixianbank", user.getTixianbank());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void savePass(String pass) {
		user.setPass(pass);
		AppConfig.modifyPreference(context, Config.prefName, "pass",
				user.getPass());
	}

	public void loadLocalUser() {
		try {
			String phone = AppConfig
					.getPreference(context, Config.prefName, "phone");
			String pass = AppConfig.getPreference(context, Config.prefName,
					"pass");
			user.setPhone(phone);
			user.setPass(pass);
			user.setName(AppConfig.getPreference(context, Config.prefName,
					"name"));
			user.setCartype(AppConfig.getPreference(context, Config.prefName,
					"cartype"));
			user.setTixiancardno(AppConfig.getPreference(context,
					Config.prefName, "tixiancardno"));
			user.setTixianbank(AppConfig.getPreference(context,
					Config.prefName, "tixianbank"));
			// Status and userid are parsed last; if either stored value is not a number, the parse
			// throws, the catch prints it, and the fields read before that stay loaded.
			user.setStatus(Integer.parseInt(AppConfig.getPreference(context,
					Config.prefName, "status")));
			user.setId(getPreferenceValueLong("userid"));
			System.out.println("从本地加载--phone:" + phone + "  id:"
					+ user.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getPreferenceValueLong(String key) {
		return Long.parseLong(AppConfig.getPreference(context, Config.prefName,
				key));
	}

	public String getPreferenceValue(String key) {
		return AppConfig.getPreference(context, Config.prefName, key);
	}

	/**
	 * 清除用户历史记录信息
	 */
	public void clearUser() {
		try {
			// Blanks the stored values but leaves the in-memory user as it is; it does nothing
			// when neither phone nor password is in memory.
			if (user.getPass() != null || user.getPhone() != null) {
				AppConfig.modifyPreference(context, Config.prefName, "phone",
						"");
				AppConfig.modifyPreference(context, Config.prefName, "pass", "");
				AppConfig.modifyPreference(context, Config.prefName, "userid",
						"");
				AppConfig.modifyPreference(context, Config.prefName, "name", "");
				AppConfig.modifyPreference(context, Config.prefName, "status",
						"");
				AppConfig.modifyPreference(context, Config.prefName,
						"tixianbank", "");
				AppConfig.modifyPreference(context, Config.prefName,
						"tixiancardno", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置登陆参数
	 * 
	 * @param map
	 */
	public void setLoginParams(Map<String, String> map) {
		map.put("driverid", "" + user.getId());
		map.put("phone", user.getPhone());
	}
	/**
	 * 设置是否已登陆认证参数
	 * 
	 * @param map
	 */
	public void setLoginCheckParams(Map<String, String> map){
		// Values the caller already put in the map are kept; the password is sent as the MD5 hex
		// of the stored one, and a null stored password makes getMd5 throw NullPointerException.
		if( !map.containsKey("loginname")){
			// Reads from the shared instance in manager, not from this object.
			map.put("loginname", manager.getUser().getPhone());
		}
		if ( !map.containsKey("password") ) {
			String password = getMd5(manager.getUser().getPass());
			map.put("password",password );
		}
	}
	
	public Context getContext() {
		return context;
	}

	public User getUser() {
		return user;
	}

	public boolean isShenhe() {
		// The name serves as the sign that the user was loaded; status 2 is the only value that
		// returns true.
		if(user.getName() == null){
			loadLocalUser();
		}
		return user.getStatus()==2;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void AutoLogin() {
		loadLocalUser();
		Map<String, String> params = new HashMap<String, String>();
		// Unlike setLoginCheckParams, the stored password is sent unhashed; a success with result
		// true is copied into the user and saved, and a network error is ignored.
		params.put("loginname", manager.getUser().getPhone());
		params.put("password", manager.getUser().getPass());
		new NetWorkService(manager.getContext(), Config.login, params,
				new WorkResultListener() {

					@Override
					public void success(JSONObject json) {
						try {
							boolean state = json.getBoolean("result");
							if (state) {
								manager.setUserJson(json);
								Toast.makeText(context, "登陆成功", Toast.LENGTH_SHORT)
										.show();
							} else{
							 	 Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void error(String message) {

					}
				}).work("正在重新登陆..");
	}
	
	public String getMd5(String plainText) {
		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset; the catch covers only a missing MD5
			// algorithm, in which case null is returned.
			md.update(plainText.getBytes());
			byte b[] = md.digest();
	
			int i;
	
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Bytes are signed, so negatives are shifted into 0..255: -1 becomes 255 and
				// prints "ff". Values below 16 get a leading zero, so 10 prints "0a", and the
				// 16-byte digest always gives 32 hex characters.
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
	
			s = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return s;
	}
	
}
