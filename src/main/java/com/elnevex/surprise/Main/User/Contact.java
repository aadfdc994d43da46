package com.elnevex.surprise.Main.User;

import android.content.Context;

import com.elnevex.surprise.Main.Command.Command;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.Notifier;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contact as kept in the local contact list. Email is the key for list updates and removal; id
 * is the key for lookups by id and for the muted list.
 */
public class Contact {
 
 	static final String TAG = "%%% - Contact";
 
	// Friend request states of a contact
	public static final int ADD_UNKNOWN=0;
	/**
	 * These values index the contact_status string array in getStatusString, so they must stay 0
	 * to 4 in this order.
	 */
	public static final int ADD_REQUESTED=1;
	public static final int ADD_DECLINED=2;
	public static final int ADD_ACCEPTED=3;
	public static final int ADD_PENDING=4;
	
	/**
	 * Defines how many recent commands will be trawled for finding possible contacts
	 */
	private static final int MAX_RECENT_COMMANDS=20;
	
	private String email = "";
	private String nickname = "";
	private String firstname = "";
	private String lastname = "";
	private String image = "";
	private int status = ADD_UNKNOWN;
	private String birthday = "";
	private int id = -1;
	
	/**
	 * 1 = true, 0 = false, -1 = not set
	 */	
	private transient int muted = -1;
		
	public static void saveLocalContactList(Context context, ArrayList<Contact> alContacts) {
		SharedPrefsUtils.saveLocalContactList(context, alContacts);
	}
	
	public static ArrayList<Contact> getLocalContactList(Context context) {
		return SharedPrefsUtils.getLocalContactList(context);
	}
	
	public static ArrayList<Contact> getContactListFromServer(Context context) {
		return AshAsyncTask.doGetContactListTask(context);
	}
	
	public String getImage() {
		return image;
	}
	
	public String getImageFullPath() {
		return AshHttpUrlConnection.ashURL + "/avatars/" + image;
	}
	
	/**
	 * Matches by email. An existing entry takes only this contact's status and its other fields
	 * stay. Otherwise this instance is appended. Always returns true.
	 */
	public boolean updateContactInContactList(ArrayList<Contact> contactList) {		
		for(Contact con : contactList) {
			if(con.email.equals(email)) {
				con.update(this);
				return true;
			}
		}
		// if arrives here, means it's not already in list		
		contactList.add(this);
		return true;
	}
	
	/**
	 * Looks up a contact by its email address; the user itself is returned as contact too
	 * @param context
	 * @param email
	 * @param contactList
	 * @return contact, or a contact with email "null" if none matches
	 */
	public static Contact getContactByEmailAddress(Context context, String email, ArrayList<Contact> contactList) {
		Contact contact = new Contact();
		contact.email = "null"; // returned when nothing matches

		// The user is matched before the list and returned via convertToContact, so the list need
		// not contain the user.
		if(GlobalObjects.getUser(context)!=null && email.equals(GlobalObjects.getUser(context).getEmail())) {
			 return GlobalObjects.getUser(context).convertToContact();
		}
		
		for(Contact con : contactList) {
			if(con.email.equals(email)) {
				// The list element itself is returned, so changes to it change the list.
				contact = con;
				break;
			}
		}
		
		return contact;		
	}
	
	public static Contact getContactByEmailAddress(Context context, String email) {
		return getContactByEmailAddress(context, email, GlobalObjects.getContactList(context));
	}
	
	public static Contact getContactById(Context context, int id) {
		return getContactById(context, id, GlobalObjects.getContactList(context));
	}
	
	/**
	 * There is a chance that a member of a group is not a contact (anymore)
	 * So this function looks first in this group's members, then in its contacts
	 * @param context
	 * @param id
	 * @param groupId
	 */
	public static Contact getContactByIdFromGroup(Context context, int id, int groupId) {
		// The group must be in the local group list; getGroupById returns null for an unknown id.
		Group gr = Group.getGroupById(context, groupId);
		ArrayList<Contact> al = gr.getMembers();
		
		for(Contact con : al) {
			if(con.getId()==id) {
				return con;
			}
		}
		
		return getContactById(context, id, GlobalObjects.getContactList(context));
	}
	
	public static Contact getContactById(Context context, int id, ArrayList<Contact> contactList) {	
		if(GlobalObjects.getUser(context)!=null &&  GlobalObjects.getUser(context).getId()==id) {
			return GlobalObjects.getUser(context).convertToContact();
		}
		
		Contact result = null;
		for(Contact con : contactList) {
			if(con!=null && con.getId()==id) {
				result = con;
				break;				
			}
		}
		
		// Nothing found: a new contact with id -1, empty email and the localized unknown nickname
		// is returned, never null.
		if(result==null) {
			Contact con = new Contact();
			con.setNickname(context.getString(R.string.unknown));
			return con;
		}
		
		return result;		
	}
	
	private void update(Contact contact) {
		
		status = contact.status;
	}
	
	
	
	public String getBirthdayString() {
		return this.birthday;
	}
	
	/**
	 * Gets status string from the contact_status strings-array
	 * @param status
	 * @return status string
	 */
	public static String getStatusString(Context context, int status) {
		// Other statuses index the array directly, so a value outside its bounds throws.
		String[] array = context.getResources().getStringArray(R.array.contact_status);
		if(status==Contact.ADD_REQUESTED) {
			return context.getString(R.string.accept_request);
		} else if(status==Contact.ADD_PENDING) {
			return array[Contact.ADD_REQUESTED]; // PENDING has same text as requested
		}
		
		return array[status];
	}
	
	public boolean removeFromContactList(ArrayList<Contact> alContactList) {		
		for(int i=0;i<alContactList.size();i++) {
			// Only the first entry with this email is removed, and the passed list also becomes
			// the global list.
			if(alContactList.get(i).email.equals(email)) {
				alContactList.remove(i);
				// refresh global
				GlobalObjects.alContactList = alContactList;
				return true;
			}
		}
		
		return false;
	}

	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public boolean isMuted(Context context) {
		// -1 means not yet looked up. The result is then cached in the field until mute or
		// setMuted changes it.
		if(muted==-1) {
			ArrayList<Integer> alMutedList = SharedPrefsUtils.getMutedList(context);
			for(int i=0;i<alMutedList.size();i++) {
				if(alMutedList.get(i).equals(id)) {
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
	 * Mutes or unmutes the current contact (SharedPrefs)
	 * @param context
	 * @param mute
	 * @return true if the muted list was changed
	 */
	public boolean mute(Context context, boolean mute) {
		ArrayList<Integer> alMutedList = SharedPrefsUtils.getMutedList(context);
		// The cache is set before the list is checked, so it holds the requested state even when
		// false is returned.
		muted = mute ? 1 : 0;
		
		boolean alreadyMuted = false;
		for(int i=0;i<alMutedList.size();i++) {
			// Contacts are stored by their plain id; groups use the negated id in the same list.
			if(alMutedList.get(i).equals(id)) {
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
		
		// add this contact to muted list
		alMutedList.add(id);
		// and save it
		SharedPrefsUtils.saveMutedList(context, alMutedList);		
		return true;
	}

	/**
	 * Scans the most recent commands (up to about MAX_RECENT_COMMANDS) and collects their receivers
	 * 
	 * DOES NOT return own contact
	 * 
	 * @param context
	 * @return array of contacts, an empty if there is none (!=null)
	 */
	public static Contact[] getRecentlyUsedContacts(Context context) {
		ArrayList<Command> commands = Command.getCommandList(context, false);
		ArrayList<Contact> recentContacts = new ArrayList<Contact>();
		// The receiver id of each added contact, as an unknown receiver's placeholder has id -1.
		ArrayList<Integer> recentReceivers = new ArrayList<Integer>();
		int indexNotTooMany = 0;
		for(Command command : commands) {
			// Expects GlobalObjects.getUser to return a user here. Own commands and commands
			// without a receiver are skipped.
			if(command.getReceiver()!=-1 && command.getReceiver()!=GlobalObjects.getUser(context).getId()) {

				boolean addedAlready = false;
				
				// check whether this receiver was already added
				for(int i=0;i<recentContacts.size();i++) {
					if(recentReceivers.get(i)==command.getReceiver()) {
						addedAlready = true;
						break;
					}
				}				
				if(!addedAlready) {
					// An unknown receiver is still added, as the placeholder from getContactById
					// with the unknown nickname and id -1.
					recentContacts.add(getContactById(context,command.getReceiver()));
					recentReceivers.add(command.getReceiver());
				}
			}

			// The check runs after the command is handled, so indices 0 to 21 pass and at most 22
			// commands are scanned. Commands with receiver -1 count as well.
			if(indexNotTooMany>MAX_RECENT_COMMANDS) {
				break;
			}	
			indexNotTooMany++;
		}
		
		Contact[] contacts = new Contact[recentContacts.size()];
		for(int i=0;i<recentContacts.size();i++) {
			contacts[i] = recentContacts.get(i);
		}
		
		return contacts;		
	}
	
	public static void notifyOnNewRequests(Context context, ArrayList<Contact> newContactList, ArrayList<Contact> oldContactList) {
		for(Contact con : newContactList) {
			if(con.getStatus()==ADD_REQUESTED) {
				// If already was requested, do not notify
				// if not was requested, and is now requested, notify			
				Contact oldContact = getContactByEmailAddress(context, con.email, oldContactList);
				
				if(oldContact!=null) {
					if(oldContact.status == con.getStatus()) {
						continue;
					}					
				}
				
				Notifier.notifyNewRequest(context, 0, con.email);
			}
		}		
	}
	
	
	public static void checkBirthday(Context context) {
		ArrayList<Contact> alContacts = GlobalObjects.getContactList(context);
		Calendar calToday = Calendar.getInstance();
		// One Calendar is reused for every contact; each field compared below is set again per
		// contact.
		Calendar calBirthday = Calendar.getInstance();
		JSONArray jsonArray = new JSONArray();
		
		try {
			
			for(Contact con : alContacts) {
				String birthday = con.getBirthdayString();
				// Expected layout: day in chars 0-1 and month in chars 3-4 (so "07" becomes
				// Calendar month 6), with the year from char 6 on. Strings of 6 chars or fewer are
				// skipped.
				if(birthday!=null && birthday.length()>6) {
					// A non-numeric part throws NumberFormatException, which the catch below does
					// not handle.
					calBirthday.set(Calendar.DAY_OF_MONTH, Integer.parseInt(birthday.substring(0, 2)));
					calBirthday.set(Calendar.MONTH, Integer.parseInt(birthday.substring(3, 5))-1);
					calBirthday.set(Calendar.YEAR, Integer.parseInt(birthday.substring(6, birthday.length())));
					
					if(calToday.get(Calendar.DAY_OF_MONTH)==calBirthday.get(Calendar.DAY_OF_MONTH)
					   && calToday.get(Calendar.MONTH)==calBirthday.get(Calendar.MONTH)) {
						
						// This is only the year difference, which is correct because this branch
						// runs only when day and month match today.
						int age = calToday.get(Calendar.YEAR) - calBirthday.get(Calendar.YEAR);
						
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("id", con.id);
						jsonObject.put("nickname", con.nickname);
						jsonObject.put("age", age);
						jsonArray.put(jsonObject);
					}					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		// update notification
		Notifier.notifyNewRequest(context, 2, jsonArray.toString());	
	}
	
	/**
	 * Filters only accepted contacts from list
	 * @param alContactlist
	 */
	public static ArrayList<Contact> filterAcceptedContacts(ArrayList<Contact> alContactlist) {
		// A new list holding the same Contact objects.
		ArrayList<Contact> alFilteredContacts = new ArrayList<Contact>();
		for(Contact contact : alContactlist) {
			if(contact.getStatus()==ADD_ACCEPTED) {
				alFilteredContacts.add(contact);
			}
		}
		
		return alFilteredContacts;
	}
	
	/**
	 * Simply checks if the current contact is equal to user
	 * @param context
	 */
	public boolean isUser(Context context) {
		// Compares ids only.
		return GlobalObjects.getUser(context)!=null && getId()==GlobalObjects.getUser(context).getId();
	}
    
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFirstname() {
		return firstname;
	}
	
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	
	public String getLastname() {
		return lastname;
	}
	
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
	
	public String getBirthday() {
		return birthday;
	}
	
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getMuted() {
		return muted;
	}
	
	public void setMuted(int muted) {
		this.muted = muted;
	}

	/**
	 * Same birthday layout and day/month check as checkBirthday; a malformed string throws
	 * NumberFormatException.
	 */
	public boolean hasBirthday() {
		String birthday = getBirthdayString();
		
		if(birthday!=null && birthday.length()>6) {				
			Calendar calBirthday = Calendar.getInstance();
			Calendar calToday = Calendar.getInstance();
			calBirthday.set(Calendar.DAY_OF_MONTH, Integer.parseInt(birthday.substring(0, 2)));
			calBirthday.set(Calendar.MONTH, Integer.parseInt(birthday.substring(3, 5))-1);
			calBirthday.set(Calendar.YEAR, Integer.parseInt(birthday.substring(6, birthday.length())));
			
			if(calToday.get(Calendar.DAY_OF_MONTH)==calBirthday.get(Calendar.DAY_OF_MONTH)
			   && calToday.get(Calendar.MONTH)==calBirthday.get(Calendar.MONTH)) {			
	
				return true; 
			}					
		}	
		
		return false;
	}
	
	public static Contact[] getPendingContacts(ArrayList<Contact> alContacts) {
		ArrayList<Contact> outputContacts = new ArrayList<Contact>();
		for(Contact contact : alContacts) {
			// Both incoming requests and outgoing pending ones are returned.
			if(contact.getStatus()==ADD_PENDING || contact.getStatus()==ADD_REQUESTED) {
				outputContacts.add(contact);
			}
		}
		
		Contact[] arContacts = new Contact[outputContacts.size()];
		int i=0;
		for(Contact contact : outputContacts) {
			arContacts[i] = contact;
			i++;
		}
		
		return arContacts;
	}
}
