/*
 * Carries the columns of one grant row as plain fields with a getter and setter each and no
 * checks, so any field stays null until it is set.
 */
package kd.fi.ai;

/** One permission grant of a user as read from perm_userperm. */
public class permUserperm {
    private String id;
    /**
     * Boxed, so a row without a value keeps null here rather than 0; the same holds for userfield.
     */
    private Long dimid;
    private String dimtype;
    private String includesub;
    private Long userfield;

    public void setId(String id) {
        this.id = id;
    }

    public Long getDimid() {
        return dimid;
    }

    public void setDimid(Long dimid) {
        this.dimid = dimid;
    }

    public String getDimtype() {
        return dimtype;
    }

    public void setDimtype(String dimtype) {
        this.dimtype = dimtype;
    }

    public String getIncludesub() {
        return includesub;
    }

    public void setIncludesub(String includesub) {
        this.includesub = includesub;
    }

    public Long getUserfield() {
        return userfield;
    }

    public void setUserfield(Long userfield) {
        this.userfield = userfield;
    }
}
