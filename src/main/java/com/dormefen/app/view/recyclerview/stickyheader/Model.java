/*
 * Holds one list row's name and type as an immutable value. equals and hashCode compare both
 * fields and treat null as equal to null.
 */
package com.dormefen.app.view.recyclerview.stickyheader;

/**
 * One row of StickyHeaderRVAdapter: a header or a post (see ItemType) with its name.
 */
public class Model {
    private final String name;
    private final Integer type;

    public Model(String name, Integer type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Model)) return false;
        Model other = (Model) o;
        return (name == null ? other.name == null : name.equals(other.name))
                && (type == null ? other.type == null : type.equals(other.type));
    }

    @Override
    public int hashCode() {
        // Example: name "A" (hash 65) and type 1 give 31 * 65 + 1 = 2016.
        return 31 * (name == null ? 0 : name.hashCode()) + (type == null ? 0 : type.hashCode());
    }
}
