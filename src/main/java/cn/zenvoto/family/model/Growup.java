/*
 * Pairs a growth-quote type id with its name, and bases both equality and hashing on the text that
 * toString produces.
 */
package cn.zenvoto.family.model;

public class Growup {
    //成长语录的类型
    private int growupId;
    private String growupName;

    public Growup() {}

    public Growup(int growupId, String growupName) {
        this.growupId = growupId;
        this.growupName = growupName;
    }

    public int getGrowupId() {
        return growupId;
    }

    public void setGrowupId(int growupId) {
        this.growupId = growupId;
    }

    public String getGrowupName() {
        return growupName;
    }

    public void setGrowupName(String growupName) {
        this.growupName = growupName;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the printed forms, so two instances with the same id and name are equal,
        // including when both names are null. Any other object whose toString gave identical text
        // would also count as equal.
        return o != null && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        // Hashes the same text equals compares, so equal instances hash alike.
        return toString().hashCode();
    }

    /**
     * Equality and hashing depend on this exact text, so changing its format or its fields changes
     * which instances count as equal.
     */
    @Override
    public String toString() {
        return "Growup{" +
                "growupId=" + growupId +
                ", growupName='" + growupName + '\'' +
                '}';
    }
}
