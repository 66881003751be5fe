/*
 * Plain holder for a signed-in user's id, name, mail, and role and status codes, with getters and
 * setters.
 */
package net.calnevik.core.user.entity;

/**
 * 登录用户信息
 */
public class UserEntity {
	/**
	 * UserUrlTag.canDo matches uid against user_id in cl_user_url.
	 */
	private int uid;
	private String displayName;
	private String mail;
	/** 0普通用户，1管理员，2超级管理员 */
	private int userAdmin;
	private int userType;
	private int userStatus;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public int getUserAdmin() {
		return userAdmin;
	}

	public void setUserAdmin(int userAdmin) {
		this.userAdmin = userAdmin;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}
}
