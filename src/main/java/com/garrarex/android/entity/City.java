/*
 * Holds two string lists, cities and cities_translation, each with a getter and setter; the class
 * does not tie their sizes together.
 */
package com.garrarex.android.entity;

import java.util.List;

public class City {

    private List<String> cities;
    private List<String> cities_translation;

    public List<String> getCities_translation() {
        return cities_translation;
    }

    public List<String> getCities() {
        return cities;
    }

    public void setCities(List<String> cities) {
        this.cities = cities;
    }

    /**
     * The parameter is named cities, but it sets cities_translation, not cities.
     */
    public void setCities_translation(List<String> cities) {
        this.cities_translation = cities;
    }

    @Override
    public String toString() {
        return "City{" +
                "cities=" + cities +
                "cities_translation=" + cities_translation +
                '}';
    }
}
