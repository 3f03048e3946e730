// Stand-in for the Google Places SDK: a place picked for an address; no place data comes from outside.
package com.google.android.libraries.places.api.model;

public class Place {
    private final String id;
    private final String name;
    private final String address;

    private Place(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.address = builder.address;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address + "}";
    }

    public static class Builder {
        private String id;
        private String name;
        private String address;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Place build() {
            return new Place(this);
        }
    }
}
