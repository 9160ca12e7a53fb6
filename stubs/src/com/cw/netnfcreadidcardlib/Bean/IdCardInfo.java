/** Stand-in for the cw NFC ID-card reader SDK (com.cw.netnfcreadidcardlib): a card read by ReadAPI. */
package com.cw.netnfcreadidcardlib.Bean;

public class IdCardInfo {
    private String name, sex, nation, birthday, address, idNum, issue, startDate, endDate;
    private byte[] photo;

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNation() {
        return nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddress() {
        return address;
    }

    public String getIdNum() {
        return idNum;
    }

    public String getIssue() {
        return issue;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public byte[] getPhoto() {
        return photo;
    }
}
