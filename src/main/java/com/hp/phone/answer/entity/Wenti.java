/*
 * Serializable data holder of String and int public fields for a question record plus its
 * D_-prefixed fields; getters and setters cover most fields and write the same fields. Stem,
 * AppVersion, AppInfo and QuestionConn have no accessors and are reached only as public fields.
 * Because every field is a String or an int, default Java serialization writes all of them without
 * extra code.
 */
package com.hp.phone.answer.entity;

import java.io.Serializable;

public class Wenti implements Serializable{
	/**
	 * A fixed serialVersionUID lets stored or passed instances still deserialize after compatible
	 * field changes; changing this number makes earlier serialized forms fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -557260365044304474L;

	public String GUID_ID;//问题
	public String BIANHAO;//编号
	public String XUEKE;//学科名称
	public String XUEKEID;//学科ID
	public String NIANJI;//年级名称
	public String NIANJIID;//年级ID
	public String SHENGNAME;//省份名称
	public String SHENG;//所属省份
	public String CITYNAME;//城市名称
	public String CITY;//所属城市
	public String BIAOTI;//标题
	public String WENTICON;//问题类容+答案类容（如有含有图片 链接或者 识别Id 可自行做处理）
	/**
	 * TUPIANURL carries several addresses in a single String; no method here splits it, so readers
	 * must split it themselves.
	 */
	public String TUPIANURL;//图片地址(这个问题的图片，多图分隔)
	public String YUYINURL;//语音地址
	public String TIWENREN;//提问人
	/**
	 * SHIJIAN and the D_ time fields are Strings, so their format is whatever the filler wrote,
	 * and sorting or comparing by time needs parsing first.
	 */
	public String SHIJIAN;//提问时间
	public String JINGCAI;//精彩回答
	/**
	 * Stem has no accessor; it travels only through direct field use and serialization.
	 */
	public String Stem;
	public String MachineInfo;//手机机型信息	否	string
	public String AppVersion;//	版本信息	否	string
	public String AppInfo;//	客户端系统版本信息	否	string
	public String D_BIAOTI;// 答案标题
	public String D_TUPIANURL;// 答案图片地址
	public String D_YUYINURL;// 答案语音地址
	public String D_VIDEOURL;// 答案视频地址
	public String D_DAANCON;// 解答类容+答案（如有含有图片 链接识别Id 可自行做处理）
	public String D_CONTENTS;// 解答类容+答案
	public String D_JTSHIJIAN;// 讲题时间
	public String D_SHIJIAN;// 回答时间
	/**
	 * QuestionConn likewise has no accessor and is set or read only as a field.
	 */
	public String QuestionConn;
	/**
	 * As an int, an unset D_PINGJIA reads 0.
	 */
	public int D_PINGJIA;// 评价
	public String D_ZHISHIDIAN;// 知识点
	public int STATE;// 状态	否	Int
	/**
	 * A new instance reads 0 here, the not-collected value.
	 */
	public int IsCollect;// 是否收藏（1是收藏，0是未收藏）	否	int
	/**
	 * Nothing in this class ties XIANSHISTATE to STATE, so the reader must check the STATE
	 * condition before trusting this value.
	 */
	public int XIANSHISTATE;//显示状态(当题状态值为3时，Xianshistate状态值有效。)
	/**
	 * Defaults to 0, which is neither of the two listed values, so an unset QuestionType matches
	 * neither section.
	 */
	public int QuestionType;//1:板块1(推荐广场问答)	2:板块2(老师广场)
	
	public int getIsCollect() {
		return IsCollect;
	}

	public void setIsCollect(int isCollect) {
		IsCollect = isCollect;
	}

	public int getQuestionType() {
		return QuestionType;
	}

	public void setQuestionType(int questionType) {
		QuestionType = questionType;
	}

	public String getGUID_ID() {
		return GUID_ID;
	}

	public void setGUID_ID(String gUID_ID) {
		GUID_ID = gUID_ID;
	}

	public String getBIANHAO() {
		return BIANHAO;
	}

	public void setBIANHAO(String bIANHAO) {
		BIANHAO = bIANHAO;
	}

	public String getXUEKE() {
		return XUEKE;
	}

	public void setXUEKE(String xUEKE) {
		XUEKE = xUEKE;
	}

	public String getXUEKEID() {
		return XUEKEID;
	}

	public void setXUEKEID(String xUEKEID) {
		XUEKEID = xUEKEID;
	}

	public String getNIANJI() {
		return NIANJI;
	}

	public void setNIANJI(String nIANJI) {
		NIANJI = nIANJI;
	}

	public String getNIANJIID() {
		return NIANJIID;
	}

	public void setNIANJIID(String nIANJIID) {
		NIANJIID = nIANJIID;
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

	public String getBIAOTI() {
		return BIAOTI;
	}

	public void setBIAOTI(String bIAOTI) {
		BIAOTI = bIAOTI;
	}

	public String getWENTICON() {
		return WENTICON;
	}

	public void setWENTICON(String wENTICON) {
		WENTICON = wENTICON;
	}

	public String getTUPIANURL() {
		return TUPIANURL;
	}

	public void setTUPIANURL(String tUPIANURL) {
		TUPIANURL = tUPIANURL;
	}

	public String getYUYINURL() {
		return YUYINURL;
	}

	public void setYUYINURL(String yUYINURL) {
		YUYINURL = yUYINURL;
	}

	public String getTIWENREN() {
		return TIWENREN;
	}

	public void setTIWENREN(String tIWENREN) {
		TIWENREN = tIWENREN;
	}

	public String getSHIJIAN() {
		return SHIJIAN;
	}

	public void setSHIJIAN(String sHIJIAN) {
		SHIJIAN = sHIJIAN;
	}

	public String getJINGCAI() {
		return JINGCAI;
	}

	public void setJINGCAI(String jINGCAI) {
		JINGCAI = jINGCAI;
	}

	public String getD_BIAOTI() {
		return D_BIAOTI;
	}

	public void setD_BIAOTI(String d_BIAOTI) {
		D_BIAOTI = d_BIAOTI;
	}

	public String getD_TUPIANURL() {
		return D_TUPIANURL;
	}

	public void setD_TUPIANURL(String d_TUPIANURL) {
		D_TUPIANURL = d_TUPIANURL;
	}

	public String getD_YUYINURL() {
		return D_YUYINURL;
	}

	public void setD_YUYINURL(String d_YUYINURL) {
		D_YUYINURL = d_YUYINURL;
	}

	public String getD_VIDEOURL() {
		return D_VIDEOURL;
	}

	public void setD_VIDEOURL(String d_VIDEOURL) {
		D_VIDEOURL = d_VIDEOURL;
	}

	public String getD_DAANCON() {
		return D_DAANCON;
	}

	public void setD_DAANCON(String d_DAANCON) {
		D_DAANCON = d_DAANCON;
	}

	public String getD_CONTENTS() {
		return D_CONTENTS;
	}

	public void setD_CONTENTS(String d_CONTENTS) {
		D_CONTENTS = d_CONTENTS;
	}

	public String getD_JTSHIJIAN() {
		return D_JTSHIJIAN;
	}

	public void setD_JTSHIJIAN(String d_JTSHIJIAN) {
		D_JTSHIJIAN = d_JTSHIJIAN;
	}

	public String getD_SHIJIAN() {
		return D_SHIJIAN;
	}

	public void setD_SHIJIAN(String d_SHIJIAN) {
		D_SHIJIAN = d_SHIJIAN;
	}

	public int getD_PINGJIA() {
		return D_PINGJIA;
	}

	/**
	 * The parameter name differs from the field, but this sets D_PINGJIA like the other setters.
	 */
	public void setD_PINGJIA(int pINGJIA) {
		D_PINGJIA = pINGJIA;
	}

	public String getD_ZHISHIDIAN() {
		return D_ZHISHIDIAN;
	}

	public void setD_ZHISHIDIAN(String d_ZHISHIDIAN) {
		D_ZHISHIDIAN = d_ZHISHIDIAN;
	}

	public String getMachineInfo() {
		return MachineInfo;
	}

	public void setMachineInfo(String machineInfo) {
		MachineInfo = machineInfo;
	}

	public int getSTATE() {
		return STATE;
	}

	public void setSTATE(int sTATE) {
		STATE = sTATE;
	}

	public int getXIANSHISTATE() {
		return XIANSHISTATE;
	}

	public void setXIANSHISTATE(int xIANSHISTATE) {
		XIANSHISTATE = xIANSHISTATE;
	}

	
}
