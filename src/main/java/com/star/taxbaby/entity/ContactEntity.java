package com.star.taxbaby.entity;

/**
 * A row of a picker list: {@code name}/{@code number} for the directory pickers,
 * {@code contact_name}/{@code contact_phone} for a phone contact.
 */
public class ContactEntity {
    private String name;
    private String number;
    private String contact_name;
    private String contact_phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }
}
