package ru.obvonex.tabletpos.engine.exchange.importing;

import java.util.Map;

import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.access.TransactionGroup;

public class ImportCache {
	
	private Map<String, Item> commodities;
	private Map<String, TransactionGroup> profiles;
	
	/**
	 * Keeps the maps exactly as the repository returns them. No copy is made here.
	 */
	public static ImportCache create() {
		DictionaryRepository repository = DictionaryRepository.getInstance();
		return new ImportCache(repository.getItemsByCode(), repository.getGroupsByCode());
	}
	
	private ImportCache(Map<String, Item> commodities, Map<String, TransactionGroup> profiles) {
		this.commodities = commodities;
		this.profiles = profiles;
	}
	
	/**
	 * Runs under primaryLock. It returns false at the first commodity whose kind has no profile by
	 * that name, or that the dao will not create.
	 */
	public boolean applyAll() {
		Locks.primaryLock.lock();
		try {
			if (!linkProfiles()) return false;
			EntityDao<Item> dao = EngineProvider.getEngine().getItemDao();
			dao.deleteAll();
			for (Item commodity : commodities.values()) {
				if (!dao.insert(commodity)) return false;
			}
			return true;
		} finally {
			Locks.primaryLock.unlock();
		}
	}
	
	/**
	 * Profiles are re-read from the repository first. Each commodity's kind is then replaced by
	 * the profile with the same name.
	 */
	private boolean linkProfiles() {
		profiles = DictionaryRepository.getInstance().getGroupsByCode();
		for (Item commodity : commodities.values()) {
			TransactionGroup profile = profiles.get(commodity.getProfile().getCode());
			if (profile == null) return false;
			commodity.setProfile(profile);
		}
		return true;
	}
	
	public TransactionGroup getProfile(String name) {
		return profiles.get(name);
	}
	
	public Item getCommodity(String name) {
		return commodities.get(name);
	}
	
	public void addCommodity(Item commodity) {
		commodities.put(commodity.getCode(), commodity);
	}
	
	/**
	 * Only commodities are cleared. Profiles are kept.
	 */
	public void clear() {
		commodities.clear();
	}
	
	public void removeCommodity(String name) {
		commodities.remove(name);
	}

}
