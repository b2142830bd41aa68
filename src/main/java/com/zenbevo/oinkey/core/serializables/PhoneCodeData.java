package com.zenbevo.oinkey.core.serializables;

import com.google.gson.annotations.SerializedName;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;

/**
 * One country entry. phoneNumber is read from its JSON key, and countryCode is the region used to
 * parse it. The other fields use their own names as keys.
 */
public class PhoneCodeData implements Serializable {

    @SerializedName("門號")
    public String phoneNumber;
    public String countryCode;
    public String callingCode;
    public String name;

    /**
     * Parse the phone number by the country code and format it as E164.
     *
     * @return Phone number in E164 format
     */
    public String formatToE164() {
        // Initial the phone number util:
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        // Parse the phoneNumber:
        Phonenumber.PhoneNumber phoneNumberProto = null;
        try {
            // countryCode acts as the default region. It is used only when phoneNumber lacks a
            // leading + and calling code.
            phoneNumberProto = phoneUtil.parse(phoneNumber, countryCode);
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }

        // Format the parsed number:
        return phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
    }


    /**
     * Check the phone valid by the country code
     *
     * @return true if valid
     */
    public boolean isValidNumber(){
        // Null filter:
        if (phoneNumber != null && countryCode != null) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // Parse the phoneNumber:
            Phonenumber.PhoneNumber phoneNumberProto = null;
            try {
                phoneNumberProto = phoneUtil.parse(phoneNumber, countryCode);
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
            // Should check whether the NumberProto is null:
            if (phoneNumberProto != null) {
                // Parsing checks only the shape of the number. isValidNumber also checks it
                // against the numbering rules of its region.
                return phoneUtil.isValidNumber(phoneNumberProto);
            }
        }
        // Null fields and unparseable numbers both return false rather than throwing.
        return false;
    }
}
