/*
 * Holds the single signed-in user for the app and answers permission checks against that user's
 * profile. init() supplies the data source and settings and clears any user. authenticate() looks
 * the user up by code under Locks.primaryLock and compares the stored password hash with the given
 * token. On success it reloads the profile and records the user in settings. Tokens are built by
 * makeToken(), which hashes the password twice with SHA-1, the second time over an upper-cased,
 * salted input.
 */
package ru.obvonex.tabletpos.engine.session;

import java.util.Locale;

import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.access.TransactionGroup;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.evotor.utils.Sha1Utils;

public class SessionManager {

	/**
	 * Created eagerly, so getInstance() never returns null; until init() runs, authenticate() and
	 * hasRight() return false.
	 */
	private static SessionManager INSTANCE = new SessionManager();
	private Item current;

	private DaoProvider dataSource;
	private AppSettings settings;
	
	
	private SessionManager() {
	}

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void init(DaoProvider dataSource, AppSettings settings) {
    	this.dataSource = dataSource;
    	this.settings = settings;
    	clear();
    }
    
    public void clear() {
    	current = null;
    }
    
    public boolean authenticate(String login, String token) {
    	// Any earlier user is dropped first, so a failed attempt leaves no one signed in.
    	current = null;
    	
    	if(dataSource == null) return false;
    	
    	Locks.primaryLock.lock();
    	try {
	    	Item user = (Item)dataSource.getItemDao().findByCode(login, false);
	    	if(user == null) return false;
	    	
	    	boolean success = false;
	    	// A user with no stored hash matches only a null token, and a user with a hash matches
	    	// only an equal token.
	    	if(user.getPasswordHash() == null && token == null)
	    		success = true;
	    	if(user.getPasswordHash() != null && user.getPasswordHash().equals(token))
	    		success = true;
	
	    	if(success) {
	    		current = user;
                if(current.getProfile() != null) {
                    // The profile held by the user is replaced by a fresh load by id, and
                    // hasRight() then reads the rights from that copy.
                    TransactionGroup profile = (TransactionGroup)dataSource.getTransactionGroupDao().findById(
                            current.getProfile().getId(), false);
                    current.setProfile(profile);
                }
                // Сохранение имени и кода последнего пользователя в конфигурацию
                settings.setLastLoggedInUserCode(current.getCode());
                settings.setLastLoggedInUserName(current.getName());
	    	}
	
	    	return success;
    	} finally {
    		Locks.primaryLock.unlock();
    	}
    }
    
    public Item getCurrent() {
    	return current;
    }

    public boolean hasRight(UserRight op) {
    	Locks.primaryLock.lock();
    	try {
	    	if(dataSource == null) return false;
	    	if(current == null) return false;
	    	if(current.getProfile() == null) return false;
	    	
	        return current.getProfile().getRights().contains(op);
	    	
    	} finally {
    		Locks.primaryLock.unlock();
    	}
    }
    
    public static String makeToken (String password) {
    	if (password == null) {
    		return null;
    	}
      	try {
      		String secondPart = Sha1Utils.sha1(password);
      		return makeHash(secondPart);
      	} catch (Throwable e) {
      		//ignore;
      	}
      	// If hashing throws, the password is returned unchanged.
      	return password;
    }

    /**
     * Хэш значения с солью
     * @param password исходное значение
     * @return хэш значения с солью
     */
    public static String makeHash(String password) {
        if (password == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            // For input "ab" the hashed string is "AB" followed by the fixed salt suffix;
            // Locale.US keeps the upper-casing independent of the device language.
            String newLogin = password.toUpperCase(Locale.US);
            sb = sb.append(newLogin);
            sb = sb.append("SALT_PLACEHOLDER");
            return Sha1Utils.sha1(sb.toString());
        } catch (Throwable e) {
            //ignore;
        }
        return password;
    }
}
