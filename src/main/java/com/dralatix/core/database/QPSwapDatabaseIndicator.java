package com.dralatix.core.database;

import com.dralatix.core.data.QPDBContext;

/**
 * Tells whether a downloaded database waits to be swapped in, and the vintage timestamp it brings.
 */
public interface QPSwapDatabaseIndicator {

    boolean isSwapDBAvailable(QPDBContext dbContext);

    long getSwapDBNewVintageTimestamp(QPDBContext dbContext);

    void markSwapDBNewVintageTimestamp(QPDBContext dbContext, long vintageTimestamp);

    void unmarkSwapDBNewVintageTimestamp(QPDBContext dbContext);
}
