package com.norsalio.bean;

/**
 * One role of a role-play story (a player row): its code, picture, name and story pid, and the
 * check marks that RoleAdapter (state) and Role2Adapter (state2) show.
 */
public class RoleBean {

	private String id;
	private String code;
	private String image;
	private String name;
	private String pid;
	private boolean state;
	private boolean state2;

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public boolean isState2() {
		return state2;
	}

	public void setState2(boolean state2) {
		this.state2 = state2;
	}
}
