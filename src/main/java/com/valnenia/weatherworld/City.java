package com.valnenia.weatherworld;

/**
 * One saved city with its last fetched weather: the name as "NAME, CC", the temperature, the sky
 * description (etat) and the icon code (image), such as "10d".
 */
public class City {
	/**
	 * Left at 0 by every constructor except the five-argument one.
	 */
	int id;
	String cityname;
	/**
	 * Held as display text, such as "22", not as a number.
	 */
	String temperature;
	String etat;
	String image;

	public City() {
	}

	public City(int id, String cityname, String temperature, String etat, String image) {
		this.id = id;
		this.cityname = cityname;
		this.temperature = temperature;
		this.etat = etat;
		this.image = image;
	}

	public City(String cityname, String temperature, String etat, String image) {
		this.cityname = cityname;
		this.temperature = temperature;
		this.etat = etat;
		this.image = image;
	}

	/**
	 * Leaves etat and image null.
	 */
	public City(String cityname, String temperature) {
		this.cityname = cityname;
		this.temperature = temperature;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getEtat() {
		return etat;
	}

	public void setEtat(String etat) {
		this.etat = etat;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
