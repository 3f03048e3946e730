// Stand-in for the Google Pay API (play-services-wallet): the card networks a request accepts.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CardRequirements {
    private final List<Integer> allowedCardNetworks = new ArrayList<>();

    private CardRequirements() {
    }

    public static Builder newBuilder() {
        return new CardRequirements().new Builder();
    }

    public final class Builder {
        private Builder() {
        }

        public Builder addAllowedCardNetworks(Collection<Integer> networks) {
            allowedCardNetworks.addAll(networks);
            return this;
        }

        /**
         * An empty network list passes here, while the library's build throws when no network was
         * added.
         */
        public CardRequirements build() {
            return CardRequirements.this;
        }
    }
}
