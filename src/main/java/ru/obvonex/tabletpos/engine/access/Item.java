package ru.obvonex.tabletpos.engine.access;

import android.content.Context;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class Item extends IdentifiedEntity {
	private String code;
	private String name;
	private String passwordHash;
	private TransactionGroup profile;

	public Item(Long id, String code, String name, String passwordHash, TransactionGroup profile) {
		super(id);
		this.code = code;
		this.name = name;
		this.passwordHash = passwordHash;
		this.profile = profile;
	}

	public Item(Long id) {
		super(id);
	}

	/**
	 * The id stays null, and every other field stays null until set.
	 */
	public Item() {
		this(null);
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setProfile(TransactionGroup profile) {
		this.profile = profile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	public TransactionGroup getProfile() {
		return profile;
	}

	@Override
	public String toString() {
		// The code is passed on and no Context is given, so the label is built from
		// the name and the code only.
		return format(this, this.code, null);
	}

	/**
	 * Null and empty are treated alike. Whitespace-only text still counts as a hash.
	 */
	public boolean hasPasswordHash() {
		return passwordHash != null && !passwordHash.isEmpty();
	}
	/**
	 * A null item is passed on as a null name instead of failing here.
	 */
	public static String format(Item item, String code, Context c) {
		return MoneyFormatter.formatCashierLabel(item == null ? null : item.getName(), code, c);
	}

}
