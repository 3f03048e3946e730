/*
 * Holds the editable profile of a user, read from JSON: first and last name, email, about text,
 * gender and age with their public flags, and birth day, month and year. aboutMyself, age and
 * email have no setters, so they change only through the JSON constructor.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;
import org.json.JSONObject;

public class ModifyUserModel implements Serializable {
    private String aboutMyself;
    /**
     * Integer rather than int, so an absent age stays null and can be told apart from 0.
     */
    private Integer age;
    private int agePublic;
    /**
     * day, month and year are stored apart; nothing here checks that they form a real date.
     */
    private int day;
    private String email;
    private String fristName;
    private int gender;
    private int genderPublic;
    private String lastName;
    private int month;
    private int year;

    public ModifyUserModel() {
    }

    public ModifyUserModel(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("aboutMyself")) {
            this.aboutMyself = json.optString("aboutMyself");
        }
        if (!json.isNull("age")) {
            // Without a default, optInt gives 0 for a value that isn't numeric, so an age of "abc"
            // becomes 0, not null.
            this.age = json.optInt("age");
        }
        // The int fields take their current value, 0 on a new object, as default, so missing or
        // non-numeric keys leave 0.
        this.agePublic = json.optInt("agePublic", this.agePublic);
        this.day = json.optInt("day", this.day);
        if (!json.isNull("email")) {
            this.email = json.optString("email");
        }
        // Only the key fristName is read, the same spelling as the field.
        if (!json.isNull("fristName")) {
            this.fristName = json.optString("fristName");
        }
        this.gender = json.optInt("gender", this.gender);
        this.genderPublic = json.optInt("genderPublic", this.genderPublic);
        if (!json.isNull("lastName")) {
            this.lastName = json.optString("lastName");
        }
        this.month = json.optInt("month", this.month);
        this.year = json.optInt("year", this.year);
    }

    public String getAboutMyself() {
        return aboutMyself;
    }

    public Integer getAge() {
        return age;
    }

    public int getAgePublic() {
        return agePublic;
    }

    public void setAgePublic(int agePublic) {
        this.agePublic = agePublic;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getEmail() {
        return email;
    }

    public String getFristName() {
        return fristName;
    }

    public void setFristName(String fristName) {
        this.fristName = fristName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGenderPublic() {
        return genderPublic;
    }

    public void setGenderPublic(int genderPublic) {
        this.genderPublic = genderPublic;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
