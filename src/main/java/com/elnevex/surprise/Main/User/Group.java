package com.elnevex.surprise.Main.User;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.Utils.ImageUtils;

import java.util.ArrayList;

/**
 * 
 * A group consists of Contacts (symbols for being members)
 * and has an own image, ID and name
 * 
 */
public class Group {

	/**
	 * In members, a contact's status field holds these values, not Contact.ADD_*. STATUS_JOINED
	 * has the same number as ADD_REQUESTED.
	 */
	public static final int STATUS_PENDING=0;
	public static final int STATUS_JOINED=1;
	public static final int STATUS_NOPE=2;	

	private int id = -1;
	private int admin = -1;
	private String image = "";
	private String name = "";
	private boolean allCanAdd = false; 
	
	/**
	 * 1 = true, 0 = false, -1 = not set
	 */
	private transient int muted = -1;
        
    private ArrayList<Contact> members = new ArrayList<Contact>();
    
    /**
     * Cache for putImageIntoView; setImage does not clear it.
     */
    private transient Drawable drawable = null;
    
    public static final int MAX_SIZE = 30;
    
    public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getImage() {
		return image;
	}
	
	public void setImage(String image) {
		this.image = image;
	}

	public ArrayList<Contact> getMembers() {
		return members;
	}

	public void setMembers(ArrayList<Contact> members) {
		this.members = members;
	}
	
	public String getImageFullPath() {
		return AshHttpUrlConnection.ashURL + "/avatars/groups/" + image;
	}
	
	public static Group getGroupById(Context context, int groupId) {
		// Reads the stored list, not GlobalObjects. Returns null when no group has this id or the
		// list is empty.
		ArrayList<Group> alGroups = SharedPrefsUtils.getLocalGroupList(context);
		
		if(alGroups!=null && alGroups.size()>0) {
			for(Group group : alGroups) {
				if(group.getId()==groupId) {
					return group;
				}
			}			
		}
		
		return null;
	}
	
	public int getAdmin() {
		return admin;
	}
	
	public void setAdmin(int admin) {
		this.admin = admin;
	}
	
	public boolean getAllCanAdd() {
		return allCanAdd;
	}
	
	public void setAllCanAdd(boolean allCanAdd) {
		this.allCanAdd = allCanAdd;
	}
	
	/**
	 * Removes all members that are already in the given group from the contacts list
	 * @param contactList
	 * @param members
	 * @return a new list without the members
	 */
	public static ArrayList<Contact> removeAllMembersFromList(ArrayList<Contact> contactList, ArrayList<Contact> members) {
		// Matches by id. The input lists are left unchanged, and kept entries are the same
		// objects.
		ArrayList<Contact> returnerContactList = new ArrayList<Contact>();
		for(int i=0;i<contactList.size();i++) {
			boolean addThis = true;
			for(Contact member : members) {
				if(member.getId() == contactList.get(i).getId()) {
					addThis = false;
					break;
				}
			}
			
			if(addThis) {
				returnerContactList.add(contactList.get(i));
			}
		}			
		
		return returnerContactList;
	}
	
	public static void getGroupListFromServer(Context context, Runnable runnable) {
		AshAsyncTask.doGetGroups(context, runnable);
	}

	/**
	 * Saves the given group list locally and sets it as the global group list
	 * @param context
	 * @param alGroupList
	 */
	public static void saveLocalGroupList(Context context, ArrayList<Group> alGroupList) {
		SharedPrefsUtils.saveLocalGroupList(context, alGroupList);	
		// and now set the global variable
		GlobalObjects.alGroupList = alGroupList;
	}
	
	/**
	 * Removes the given group locally from SharedPrefs
	 * @param context
	 * @return true if the group was found and removed
	 */
	public boolean deleteLocally(Context context) {
		// Works on the global list and writes it back to SharedPrefs. Only the first group with
		// this id is removed.
		ArrayList<Group> alGroups = GlobalObjects.getGroupList(context);
		
		for(int i=0;i<alGroups.size();i++) {
			if(alGroups.get(i).getId()==getId()) {
				alGroups.remove(i);
				
				// save it
				SharedPrefsUtils.saveLocalGroupList(context, alGroups);
				
				GlobalObjects.alGroupList = alGroups;				
				return true;
			}
		}		
	
		return false;
	}
	
	/**
	 * Saves the current group locally (into sharedPrefs)
	 * @param context
	 */
	public void saveGroupLocally(Context context) {
		ArrayList<Group> alGroups = SharedPrefsUtils.getLocalGroupList(context);
		
		for(int i=0;i<alGroups.size();i++) {
			if(alGroups.get(i).getId()==getId()) {
				alGroups.remove(i);
			}
		}
		
		// The group is re-added at the end, so saving moves it to the last position. This instance
		// is what gets stored and becomes the global entry.
		alGroups.add(this);
		
		// save it!
		SharedPrefsUtils.saveLocalGroupList(context, alGroups);
		
		GlobalObjects.alGroupList = alGroups;
	}
	
	
	/**
	 * Checks if the user is member and the member's status is joined
	 * @param context
	 */
	public boolean isUserJoinedMember(Context context) {
		// Needs a logged-in user. The first member with the user's id decides; a non-member gives
		// false.
		int localId = GlobalObjects.getUser(context).getId();
		
		for(int i=0;i<members.size();i++) {
			if(members.get(i).getId()==localId) {
				return members.get(i).getStatus()==Group.STATUS_JOINED;
			}
		}
		
		return false;
	}
	
	public void putImageIntoView(Context context, ImageView imgContact) {
		if(drawable==null) {
			ImageUtils.putImageIntoView(context, getImageFullPath(), imgContact);
			// The drawable present right after loading is cached and reused on later calls without
			// loading again.
			drawable = imgContact.getDrawable();
		} else {
			imgContact.setImageDrawable(drawable);
		}
	}

	public boolean isMuted(Context context) {
		if(muted==-1) {
			ArrayList<Integer> alMutedList = SharedPrefsUtils.getMutedList(context);
			int minusId = id * -1; // groups are kept as negative ids in the muted list shared with contacts
			for(int i=0;i<alMutedList.size();i++) {
				if(alMutedList.get(i).equals(minusId)) {
					muted = 1;
					return true;
				}
			}
			
			// is not muted
			muted = 0;
			return false;
		} else {
			return muted==1;
		}		
	}
	
	/**
	 * Mutes or unmutes the current group (SharedPrefs)
	 * @param context
	 * @param mute
	 * @return true if the muted list was changed
	 */
	public boolean mute(Context context, boolean mute) {
		ArrayList<Integer> alMutedList = SharedPrefsUtils.getMutedList(context);
		// The cache is set first, so it reflects the request even when false is returned.
		muted = mute ? 1 : 0;
		
		// Same negation as isMuted: group 7 is stored as -7, so it cannot clash with contact 7.
		int minusId = id * -1;
		
		boolean alreadyMuted = false;
		for(int i=0;i<alMutedList.size();i++) {
			if(alMutedList.get(i).equals(minusId)) {
				if(!mute) {
					alMutedList.remove(i);
					SharedPrefsUtils.saveMutedList(context, alMutedList);
					return true;
				} else {
					alreadyMuted = true;
				}				
			}
		}

		// it's already muted, or there is nothing to unmute
		if(!mute || alreadyMuted) {
			return false;			
		}		
		
		// add this group to muted list
		alMutedList.add(minusId);
		// and save it
		SharedPrefsUtils.saveMutedList(context, alMutedList);		
		return true;
	}
}
