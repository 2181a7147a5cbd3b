// Stand-in for Google Drive queries, which no registry serves: all its filters must match.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Query {
    private final List<Filter> filters;

    private Query(List<Filter> filters) {
        this.filters = Collections.unmodifiableList(new ArrayList<Filter>(filters));
    }

    public Filter getFilter() {
        return Filters.and(filters.toArray(new Filter[0]));
    }

    /**
     * Has no sort order or paging, unlike Drive's builder; results come in the drive's name order.
     */
    public static class Builder {
        private final List<Filter> filters = new ArrayList<Filter>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(filters);
        }
    }
}
