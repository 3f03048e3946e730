// Stand-in for the cn.cqut sortlistview contact list: one contact row of the sorted list.
package cn.cqut.sortlistview;

import java.util.ArrayList;
import java.util.List;

public class SortModel {
    private long contactId;
    private String name;
    private String sortLetters;
    private List<String> phones = new ArrayList<>();
    private List<String> emails = new ArrayList<>();

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * "A" to "Z" from the name's first letter, or "#" for anything else.
     */
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }
}
