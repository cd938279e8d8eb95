/*
 * Holds a user's profile as a SmartFoxServer-serializable bean: names, portrait file name, email,
 * about text, birthdate, plain and MD5 passwords, an image base url and an update type id. Most
 * string getters return an empty string in place of null, though getAboutme and getPassMD5 return
 * the raw value. getFullUrl joins the base url and the portrait file name into an image path.
 * clone and clear copy or reset the fields as a group.
 */
package com.zalrabex.chat.model;

import com.smartfoxserver.v2.protocol.serialization.SerializableSFSType;

public class UserProfile implements IUserProfile, SerializableSFSType {
    private int id;
    private String userName;
    private String portrait;
    private String firstName;
    private String lastName;
    private String email;
    private String aboutme;
    private String birthdate;
    private String pass;
    private String passMD5;
    private String url;
    private int updateTypeID;

    public UserProfile()
    {
        super();
    }
    /**
     * Only the image base url is set, and every other field starts at its default.
     */
    public UserProfile(String profileImageUrl)
    {
      super();
      this.url=profileImageUrl;
    }
    /**
     * The null-to-empty replacement is stored in the field itself, so after this call getFullUrl
     * no longer treats url as missing.
     */
    public String getUrl( ){
    	if(url==null) url="";
    	return url;
    }
    /**
     * Concatenates url and portrait with no separator, so url must end with its own slash: url
     * "base/" and portrait "a.png" give "base/a.png". A null url, or a null or empty portrait,
     * yields an empty string.
     */
    public String getFullUrl( ){
    	String path=url;
    	if((url!=null)&&(portrait!=null)&&(!portrait.equalsIgnoreCase(""))) path=path+portrait;
    	else path=""; 
    	return path;
    }
	public void setUrl(String _url)
    {
    	url=_url;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        if (userName == null)  return ""; else return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPass() {
        if (pass == null) return ""; else return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getEmail() {
        if (email == null) return ""; else return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPortrait() {
        if (portrait == null) return ""; else return portrait;
    }

    public void setPortrait(String imagePath) {
        this.portrait = imagePath;
    }
    public void setPortrait(String imagePath, String httppath) {
        this.portrait = imagePath;
        this.url=httppath;
    }

    public String getFirstName() {
        if (firstName == null) return ""; else return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        if (lastName == null) return ""; else return lastName;
    }

    public void setLastName(String LastName) {
        this.lastName = LastName;
    }

    /**
     * Always returns 0, and no field backs it.
     */
    public int getCount() {
        return 0;
    }

	public String getBirthdate() {
        if (birthdate == null) return ""; else return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}
	public void cast()
	{
		
	}

	public String getAboutme() {
		return aboutme;
	}
	public void setAboutme(String aboutme) {
		this.aboutme = aboutme;
	}
	/**
	 * Copies every field except url and passMD5, which keep this object's values. Values are read
	 * through the getters, so nulls in src arrive as empty strings, except aboutme, whose getter
	 * passes null through.
	 */
	public void clone(UserProfile src)
	{
		this.id=src.getId();
		this.userName=src.getUserName();
		this.email=src.getEmail();
		this.firstName=src.getFirstName();
		this.lastName=src.getLastName();
		this.aboutme=src.getAboutme();
		this.portrait=src.getPortrait();
		this.birthdate=src.getBirthdate();
		this.pass=src.getPass();
		this.updateTypeID=src.updateTypeID;
	}
	/**
	 * updateTypeID and passMD5 keep their values.
	 */
	public void clear()
	{
		this.id=0;
		this.userName="";
		this.email="";
		this.firstName="";
		this.lastName="";
		this.aboutme="";
		this.portrait="";
		this.birthdate="";
		this.pass="";
		this.url="";
	}
	public int getUpdateTypeID() {
		return updateTypeID;
	}
	public void setUpdateTypeID(int updateTypeId) {
		this.updateTypeID = updateTypeId;
	}
	public String getPassMD5() {
		return passMD5;
	}
	public void setPassMD5(String passMD5) {
		this.passMD5 = passMD5;
	}
	/**
	 * Reads the raw fields, so a null prints as "null"; if formatting fails, an empty string is
	 * returned.
	 */
	public String toString()
	{
		String res="";
		try
		{
		res=String.format( " %1$s  %2$s  %3$s  ", userName, aboutme, portrait );
		}catch (Exception ex)
		{};
		return res;
	}

   
}
