/*
 * Public fields with getters and setters for most of them; the accessors read and write the same
 * fields, and MachineInfo, Integral, AppID, QQID and Ditch are reachable only directly. toString
 * renders a one-line summary of nine of the String fields.
 */
package com.hp.phone.answer.entity;

/**
 * @Description:服务器返回的用户实体类
 * @FileName:User.java
 */
public class User {

	public String model;// 用户手机型号;
	public String GUID_ID; // 用户id
	public String LOGINID; // 用户名
	public String LOGINPWD; // 密码
	public String USNAME; // 真实姓名
	public String TEL; // 电话
	public String Phone; // 手机
	public String EMAIL; // 电子邮箱
	/**
	 * As an int, a freshly built User has check 0, so auto login starts off until something sets
	 * it to 1.
	 */
	public int check;// check是否自动登录标记，1是自动登录，0是不自动登录
	public String NIANJINAME; // 年级名称
	public String NIANJI; // 年级id
	public String SHENGNAME; // 省份名称
	public String SHENG; // 省份id
	public String CITYNAME; // 城市名称
	public String CITY; // 城市id
	public String XINGBIE; // 性别
	/**
	 * STATE defaults to 0, one of the three listed values, so an object that was never filled
	 * can't be told apart from one whose state really is 0.
	 */
	public int STATE; // 状态:-1/0/1
	public String TOUXIANG; // 头像
	public String ZHUCEDATE; // 注册时间
	public String ENDDATE; // 有效期结束时间
	public String AppToken;// 成功的登录用户Token
	public String MachineInfo;// 手机机型信息;
	public int Coin;//基本金币;
	public int GiveCoin;//返润金币;
	public int Integral;//积分;
	/**
	 * Question and Answer hold their flags as Strings, so they must be compared with equals
	 * against "0" or "1"; == on strings tests identity, and a null value matches neither.
	 */
	public String Question; // 查询次数是否限制：0限制，1不限制
	public String Answer; // 解答次数是否限制：0限制，1不限制
	public String AppID;// 应用ID
	public String QQID;
	public String Ditch;//	渠道

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public int getCoin() {
		return Coin;
	}

	public void setCoin(int coin) {
		Coin = coin;
	}

	public int getGiveCoin() {
		return GiveCoin;
	}

	public void setGiveCoin(int giveCoin) {
		GiveCoin = giveCoin;
	}

	public String getAppToken() {
		return AppToken;
	}

	public void setAppToken(String appToken) {
		AppToken = appToken;
	}

	public int getCheck() {
		return check;
	}

	public void setCheck(int check) {
		this.check = check;
	}

	public String getGUID_ID() {
		return GUID_ID;
	}

	public void setGUID_ID(String gUID_ID) {
		GUID_ID = gUID_ID;
	}

	public String getLOGINID() {
		return LOGINID;
	}

	public void setLOGINID(String lOGINID) {
		LOGINID = lOGINID;
	}

	public String getLOGINPWD() {
		return LOGINPWD;
	}

	public void setLOGINPWD(String lOGINPWD) {
		LOGINPWD = lOGINPWD;
	}

	public String getUSNAME() {
		return USNAME;
	}

	public void setUSNAME(String uSNAME) {
		USNAME = uSNAME;
	}

	public String getTEL() {
		return TEL;
	}

	public void setTEL(String tEL) {
		TEL = tEL;
	}

	public String getEMAIL() {
		return EMAIL;
	}

	public void setEMAIL(String eMAIL) {
		EMAIL = eMAIL;
	}

	public String getNIANJINAME() {
		return NIANJINAME;
	}

	public void setNIANJINAME(String nIANJINAME) {
		NIANJINAME = nIANJINAME;
	}

	public String getNIANJI() {
		return NIANJI;
	}

	public void setNIANJI(String nIANJI) {
		NIANJI = nIANJI;
	}

	public String getSHENGNAME() {
		return SHENGNAME;
	}

	public void setSHENGNAME(String sHENGNAME) {
		SHENGNAME = sHENGNAME;
	}

	public String getSHENG() {
		return SHENG;
	}

	public void setSHENG(String sHENG) {
		SHENG = sHENG;
	}

	public String getCITYNAME() {
		return CITYNAME;
	}

	public void setCITYNAME(String cITYNAME) {
		CITYNAME = cITYNAME;
	}

	public String getCITY() {
		return CITY;
	}

	public void setCITY(String cITY) {
		CITY = cITY;
	}

	public String getXINGBIE() {
		return XINGBIE;
	}

	public void setXINGBIE(String xINGBIE) {
		XINGBIE = xINGBIE;
	}

	public int getSTATE() {
		return STATE;
	}

	public void setSTATE(int sTATE) {
		STATE = sTATE;
	}

	public String getTOUXIANG() {
		return TOUXIANG;
	}

	public void setTOUXIANG(String tOUXIANG) {
		TOUXIANG = tOUXIANG;
	}

	public String getZHUCEDATE() {
		return ZHUCEDATE;
	}

	public void setZHUCEDATE(String zHUCEDATE) {
		ZHUCEDATE = zHUCEDATE;
	}

	public String getENDDATE() {
		return ENDDATE;
	}

	public void setENDDATE(String eNDDATE) {
		ENDDATE = eNDDATE;
	}

	public String getQuestion() {
		return Question;
	}

	public void setQuestion(String question) {
		Question = question;
	}

	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String answer) {
		Answer = answer;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * Joins the labelled values with plain string concatenation, so a null field prints as the
	 * text null. LOGINPWD, AppToken, GUID_ID, the province, city and grade IDs and the coin counts
	 * are left out of the result.
	 */
	@Override
	public String toString() {
		return "用户名:" + LOGINID + " 真实姓名：" + USNAME + " 电话：" + TEL + " 手机：" + Phone
				+ " 电子邮箱：" + EMAIL + " 年级:" + NIANJINAME + " 省份名称:" + SHENGNAME
				+ " 城市名称:" + CITYNAME + " 性别:" + XINGBIE;
	}

}
