/*
 * Holds one entry of the city list: the city name plus the letter of the section it is grouped and
 * sorted under.
 */
package com.garrarex.android.ui.activity.city;

public class CityItem {
    public String SORT_LETTER;
    public String city;

    public CityItem(String SORT_LETTER, String city) {
        this.SORT_LETTER = SORT_LETTER;
        this.city = city;
    }

    @Override
    public String toString() {
        return "CityItem{" +
                "SORT_LETTER='" + SORT_LETTER + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}
