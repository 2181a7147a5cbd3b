// Stand-in for the caller-ID SDK, which no registry serves: one caller-ID search result.
package com.calldorado.data;

import java.util.ArrayList;

public class Item {
    public String itemId;
    public String name;
    public String type;
    public boolean business;
    public boolean spam;
    public float rating;
    public ArrayList<Phone> phones = new ArrayList<Phone>();
    public ArrayList<Address> addresses = new ArrayList<Address>();
    public ArrayList<Email> emails = new ArrayList<Email>();
}
