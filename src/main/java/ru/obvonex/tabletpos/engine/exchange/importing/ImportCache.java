package ru.obvonex.tabletpos.engine.exchange.importing;

import java.util.Map;

import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.access.TransactionGroup;

public class ImportCache {
	
	private Map<String, Item> users;
	private Map<String, TransactionGroup> profiles;
	
	/**
	 * Keeps the maps exactly as the repository returns them. No copy is made here.
	 */
	public static ImportCache create() {
		DictionaryRepository repository = DictionaryRepository.getInstance();
		return new ImportCache(repository.getItemsByCode(), repository.getGroupsByCode());
	}
	
	private ImportCache(Map<String, Item> users, Map<String, TransactionGroup> profiles) {
		this.users = users;
		this.profiles = profiles;
	}
	
	/**
	 * Runs under primaryLock. It returns false at the first user whose profile code matches no
	 * profile, or that the dao will not create.
	 */
	public boolean applyAll() {
		Locks.primaryLock.lock();
		try {
			if (!linkProfiles()) return false;
			EntityDao<Item> dao = EngineProvider.getEngine().getItemDao();
			dao.deleteAll();
			for (Item user : users.values()) {
				if (!dao.insert(user)) return false;
			}
			return true;
		} finally {
			Locks.primaryLock.unlock();
		}
	}
	
	/**
	 * Profiles are re-read from the repository first. Each user's profile is then replaced by
	 * the profile with the same code.
	 */
	private boolean linkProfiles() {
		profiles = DictionaryRepository.getInstance().getGroupsByCode();
		for (Item user : users.values()) {
			TransactionGroup profile = profiles.get(user.getProfile().getCode());
			if (profile == null) return false;
			user.setProfile(profile);
		}
		return true;
	}
	
	public TransactionGroup getProfile(String code) {
		return profiles.get(code);
	}
	
	public Item getUser(String code) {
		return users.get(code);
	}
	
	public void addUser(Item user) {
		users.put(user.getCode(), user);
	}
	
	/**
	 * Only users are cleared. Profiles are kept.
	 */
	public void clear() {
		users.clear();
	}
	
	public void removeUser(String code) {
		users.remove(code);
	}

}
