// Stand-in for the caller-ID SDK, which no registry serves.
package com.calldorado.data;

public class Address {
    public String street;
    public String houseNumber;
    public String city;
    public String postalCode;
    public String country;
}
