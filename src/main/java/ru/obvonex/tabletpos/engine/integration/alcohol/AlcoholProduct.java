/*
 * Gson maps each JSON key here to the field of the same name, and each field has a getter and a
 * setter. Every value is a String or a list of Strings, so strength, volume and kind code arrive
 * as text, and callers parse and format them.
 */
package ru.obvonex.tabletpos.engine.integration.alcohol;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlcoholProduct {
	/**
	 * The serialized names match the field names, so renaming a Java field leaves the JSON key
	 * unchanged.
	 */
	@SerializedName("name")
	private String name;
	/**
	 * A list that is absent from the JSON stays null, and a setter keeps the caller's list
	 * reference as given.
	 */
	@SerializedName("scanCodes")
	private List<String> scanCodes;
	//alcCodes — список алкокодов
	@SerializedName("alcCodes")
	private List<String> alcCodes;
	//alcoholByVolume — крепость
	@SerializedName("alcoholByVolume")
	private String alcoholByVolume;
	//alcoholProductKindCode — код вида алкогольной продукции
	@SerializedName("alcoholProductKindCode")
	private String alcoholProductKindCode;
	//tareVolume — емкость тары
	@SerializedName("tareVolume")
	private String tareVolume;
	//measure — единица измерения
	@SerializedName("measure")
	private String measure;

	public void setName(String name) {
		this.name = name;
	}

	public void setScanCodes(List<String> scanCodes) {
		this.scanCodes = scanCodes;
	}

	public void setAlcoholByVolume(String alcoholByVolume) {
		this.alcoholByVolume = alcoholByVolume;
	}

	public void setAlcCodes(List<String> alcCodes) {
		this.alcCodes = alcCodes;
	}

	public void setAlcoholProductKindCode(String alcoholProductKindCode) {
		this.alcoholProductKindCode = alcoholProductKindCode;
	}

	public void setTareVolume(String tareVolume) {
		this.tareVolume = tareVolume;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}

	public String getName() {
		return name;
	}

	public List<String> getScanCodes() {
		return scanCodes;
	}

	public List<String> getAlcCodes() {
		return alcCodes;
	}

	public String getAlcoholByVolume() {
		return alcoholByVolume;
	}

	public String getAlcoholProductKindCode() {
		return alcoholProductKindCode;
	}

	public String getTareVolume() {
		return tareVolume;
	}

	public String getMeasure() {
		return measure;
	}
}
