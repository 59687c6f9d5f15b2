/*
 * Holds one state's name and its array of AreaCity entries. The fields match the keys "state" and
 * "cities" of the sample JSON in the class comment, where each city carries a name and a list of
 * post codes. Both fields are null until their setters run.
 */
package com.garrarex.android.entity;

/**
 * ex:
 * <p/>
 * {
 * "state": "California",
 * "cities": [
 * {
 * "city": "Los Angeles",
 * "post_codes": [
 * 91125,
 * 91210,
 * 91380,
 * 91381,
 * 91382,
 * 91390,
 * 91391,
 * 91392,
 * 91393,
 * 91399,
 * 91400,
 * 91401,
 * 91403,
 * 91406,
 * 91411,
 * 91416,
 * 91423,
 * 91436,
 * 91371,
 * 91426,
 * 91436,
 * 91504,
 * 91505,
 * 90001,
 * 90002,
 * 90003,
 * 90007,
 * 90008,
 * 90009,
 * 90010,
 * 90011,
 * 90012,
 * 90013,
 * 90014,
 * 90015,
 * 90016,
 * 90017,
 * 90018,
 * 90019,
 * 90021,
 * 90023,
 * 90024,
 * 90025,
 * 90026,
 * 90027,
 * 90028,
 * 90029,
 * 90031,
 * 90032,
 * 90035,
 * 90036,
 * 90038,
 * 90039,
 * 90041,
 * 90042,
 * 90045,
 * 90046,
 * 90048,
 * 90049,
 * 90056,
 * 90057,
 * 90059,
 * 90061,
 * 90064,
 * 90065,
 * 90066,
 * 90210,
 * 90211,
 * 90212,
 * 90230,
 * 90232,
 * 90292,
 * 90401,
 * 90403,
 * 90404,
 * 90405,
 * 90502,
 * 90503,
 * 90504,
 * 90505,
 * 90507,
 * 90601,
 * 90602,
 * 90603,
 * 90604,
 * 90606,
 * 90607,
 * 90608,
 * 90610,
 * 90611,
 * 90621,
 * 90606,
 * 90640
 * ]
 * },
 * {
 * "city": "San Diego",
 * "post_codes": [
 * 92101,
 * 92102,
 * 92103,
 * 92104,
 * 92106,
 * 92107,
 * 92108,
 * 92109,
 * 92110,
 * 92111,
 * 92113,
 * 92114,
 * 92115,
 * 92116,
 * 92117,
 * 92119,
 * 92120,
 * 92121,
 * 92122,
 * 92123,
 * 92124,
 * 92126,
 * 92127,
 * 92128,
 * 92129,
 * 92130,
 * 92131,
 * 92139,
 * 92154,
 * 92381
 * ]
 * },
 * {
 * "city": "Irvine",
 * "post_codes": [
 * 92612,
 * 92614,
 * 92620,
 * 92618
 * ]
 * },
 * {
 * "city": "Glendale",
 * "post_codes": [
 * 91202,
 * 91203,
 * 91204,
 * 91205,
 * 91206
 * ]
 * },
 * {
 * "city": "Pasadena",
 * "post_codes": [
 * 91101,
 * 91103,
 * 91104,
 * 91105,
 * 91106,
 * 91107
 * ]
 * },
 * {
 * "city": "Riverside",
 * "post_codes": [
 * 92501,
 * 92503,
 * 92504,
 * 92505
 * ]
 * }
 * ]
 * }
 */
public class AreaProvince {

    /**
     * The array is stored and returned as given, not copied, so a caller's later edits to it show
     * up here.
     */
    private AreaCity[] cities;
    private String state;

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setCities(AreaCity[] cities) {
        this.cities = cities;
    }

    public AreaCity[] getCities() {
        return cities;
    }

    @Override
    public String toString() {
        // Concatenating the array uses Object.toString, so cities prints as a type tag and hash
        // code rather than the city entries. A null state prints as null inside the quotes.
        return "AreaProvince{" +
                "cities=" + cities +
                ", state='" + state + '\'' +
                '}';
    }
}
