/*
 * One album in a paged album listing: id, name, owner, update time, picture count, cover picture
 * and visibility.
 */
package cn.com.landeto.paituo.bean;

public class ViewAlbum {
	private int albumid;
	private String albumname;
	private int uid;
	private String username;
	private String updatetime;
	private int picnum;
	private String pic;
	/**
	 * The comment on IActivity.AUTH_ARRAY pairs friend 0 with everyone and friend 3 with owner
	 * only; nothing here checks the value.
	 */
	private int friend;

	public int getAlbumid() {
		return albumid;
	}

	public void setAlbumid(int albumid) {
		this.albumid = albumid;
	}

	public String getAlbumname() {
		return albumname;
	}

	public void setAlbumname(String albumname) {
		this.albumname = albumname;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getPicnum() {
		return picnum;
	}

	public void setPicnum(int picnum) {
		this.picnum = picnum;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getFriend() {
		return friend;
	}

	public void setFriend(int friend) {
		this.friend = friend;
	}
}
