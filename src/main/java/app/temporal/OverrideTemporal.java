/*
 * Wraps a base temporal so that it reports a given chronology and zone, and so that date-based
 * field reads, support checks and ranges come from the override date when one is present. All
 * other fields fall through to the base temporal. Chronology and zone queries return the stored
 * values, and precision comes from the base.
 */
package app.temporal;

import chrono.ChronoLocalDate;
import chrono.Chronology;

import support.DefaultTemporalAccessor;

import temporal.TemporalField;
import temporal.TemporalAccessor;
import temporal.TemporalQueries;
import temporal.TemporalQuery;
import temporal.ValueRange;

import time.ZoneId;

/**
 * Temporal view that reports an overriding chronology and zone, taking date-based
 * fields from the override date when one is present.
 */
public class OverrideTemporal extends DefaultTemporalAccessor {
    public final TemporalAccessor baseTemporal;
    public final Chronology chronology;
    public final ZoneId zone;
    /**
     * May be null, and then every field, date-based or not, is read from the base temporal.
     */
    public final ChronoLocalDate overrideFields;

    public OverrideTemporal(final ChronoLocalDate overrideFields, final TemporalAccessor baseTemporal, final Chronology chrono, final ZoneId zone) {
        this.overrideFields = overrideFields;
        this.baseTemporal = baseTemporal;
        this.chronology = chrono;
        this.zone = zone;
    }


    @Override
    public long getLong(final TemporalField field) {
        if (this.overrideFields != null && field.isDateBased()) {
            return this.overrideFields.getLong(field);
        }
        return this.baseTemporal.getLong(field);
    }

    @Override
    public boolean isSupported(final TemporalField field) {
        if (this.overrideFields != null && field.isDateBased()) {
            return this.overrideFields.isSupported(field);
        }
        return this.baseTemporal.isSupported(field);
    }

    @Override
    public ValueRange range(TemporalField field) {
        if (overrideFields != null && field.isDateBased()) {
            return overrideFields.range(field);
        }
        return baseTemporal.range(field);
    }


    @Override
    public <R> R query(TemporalQuery<R> query) {
        if (query == TemporalQueries.CHRONO) {
            return (R) this.chronology;
        } else if (query == TemporalQueries.ZONE_ID) {
            return (R) this.zone;
        } else if (query == TemporalQueries.PRECISION) {
            // Precision is delegated straight to the base temporal rather than computed against
            // this wrapper.
            return this.baseTemporal.query(query);
        }
        // Any other query runs against this wrapper, so it sees the overridden date fields and not
        // the base's own.
        return query.queryFrom(this);
    }
}
