/*
 * Abstract base that gives entities a nullable Long primary key, equality and hash code based only
 * on that key, and helpers that write the key to a Parcel and read it back.
 */
package ru.obvonex.tabletpos.engine.model2;

import android.os.Parcel;

import lombok.Getter;
import lombok.Setter;

/**
 * Базовый класс для сущностей, имеющих ключ (числом)
 */
public abstract class IdentifiedEntity {

	public IdentifiedEntity(Long id) {
		this.id = id;
	}

	/**
	 * Первичный ключ
	 */
	@Getter
	@Setter
	protected Long id;

	/**
	 * Gives 31 + id.hashCode(), or 31 when id is null, which stays consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Both objects must have exactly the same runtime class, so a LabelTemplate and a Transaction
	 * with id 5 are not equal. Two unsaved entities of the same class, both with a null id, are
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IdentifiedEntity other = (IdentifiedEntity) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * A subclass that parcels itself must write and read the id at the same position as this
	 * helper and the Parcel constructor.
	 */
	protected void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(id);
	}

	protected IdentifiedEntity(Parcel in) {
		id = (Long) in.readSerializable();
	}
}
