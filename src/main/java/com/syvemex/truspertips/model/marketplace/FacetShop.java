/*
 * Pairs a list of Facet entries with a list of Shop results parsed from the facets and results
 * arrays. Only the results parsing is wrapped in a try block, because the Shop constructor can
 * throw the checked JSONException.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacetShop implements Serializable {
    private List<Facet> facets;
    private List<Shop> results;

    public FacetShop() {
    }

    public FacetShop(JSONObject json) {
        if (json == null) {
            return;
        }
        // Facet parsing throws no checked exception, so it needs no handler, and it finishes
        // before results are touched.
        JSONArray facetsArray = json.optJSONArray("facets");
        if (facetsArray != null) {
            this.facets = new ArrayList<>();
            for (int i = 0; i < facetsArray.length(); i++) {
                JSONObject item = facetsArray.optJSONObject(i);
                if (item != null) {
                    this.facets.add(new Facet(item));
                }
            }
        }
        try {
            JSONArray resultsArray = json.optJSONArray("results");
            if (resultsArray != null) {
                this.results = new ArrayList<>();
                for (int i = 0; i < resultsArray.length(); i++) {
                    JSONObject item = resultsArray.optJSONObject(i);
                    if (item != null) {
                        this.results.add(new Shop(item));
                    }
                }
            }
        } catch (JSONException e) {
            // Shops added before the failure stay in results; the facets list is unaffected.
            e.printStackTrace();
        }
    }

    public List<Facet> getFacets() {
        return facets;
    }

    public List<Shop> getResults() {
        return results;
    }
}
