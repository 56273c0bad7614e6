package app.temporal;

import chrono.ChronoLocalDate;
import chrono.Chronology;
import chrono.IsoChronology;

import temporal.TemporalAccessor;
import temporal.TemporalField;
import temporal.TemporalQueries;
import temporal.TemporalQuery;

import time.Instant;
import time.ZoneId;
import time.ZoneOffset;

import util.ObjectUtils;

import zone.ZoneRules;

import java.util.Locale;

import org.threeten.bp.DateTimeException;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.zone.ZoneRulesException;

/**
 * Context holding the temporal being processed, adjusted for the formatter's
 * override chronology and zone, together with the formatter's locale and decimal style.
 *
 * <h3>Specification for implementors</h3>
 * This class is mutable and not thread-safe.
 * It should only be used from a single thread.
 */
public final class ParseContext {

    /**
     * The locale.
     */
    public Locale locale;
    /**
     * The DecimalStyle.
     */
    public DecimalStyle parsed;

    /**
     * The effective temporal being processed.
     */
    public TemporalAccessor temporal;

    /**
     * The depth of optional sections.
     */
    public int depth;


    /**
     * Creates a new instance of {@code ParseContext}.
     *
     * @param tempAccessor the temporal object, not null
     * @param formatter    the formatter supplying the overrides, locale and decimal style, not null
     */
    public ParseContext(TemporalAccessor tempAccessor, final DateTimeFormatter formatter) {
        Chronology fixedChrono = formatter.f;
        ZoneId fixedZone = formatter.g;
        if (fixedChrono != null || fixedZone != null) {
            // These are read only when an override exists. Overrides equal to the temporal's own
            // values are then dropped, so no wrapper, conversion or validation happens.
            Chronology effectiveChrono = tempAccessor.query(TemporalQueries.CHRONO);
            final ZoneId effectiveZone = tempAccessor.query(TemporalQueries.ZONE_ID);
            // drop overrides that match the temporal
            if (ObjectUtils.equals(effectiveChrono, fixedChrono)) {
                fixedChrono = null;
            }
            if (ObjectUtils.equals(effectiveZone, fixedZone)) {
                fixedZone = null;
            }
            // combine overrides with the temporal
            if (fixedChrono != null || fixedZone != null) {
                // Each combined value falls back to the temporal's own, which may be null. For
                // example, a zone-only override on a temporal with no chronology leaves
                // combinedChrono null.
                final Chronology combinedChrono = (fixedChrono != null ? fixedChrono : effectiveChrono);
                final ZoneId combinedZone = (fixedZone != null ? fixedZone : effectiveZone);
                // validate the override zone
                if (fixedZone != null) {
                    // With an instant available, the override zone is applied by conversion rather
                    // than checked. The early return skips the chronology validation below;
                    // zonedDateTime applies the chronology instead.
                    if (tempAccessor.isSupported(ChronoField.INSTANT_SECONDS)) {
                        // With no chronology anywhere, ISO is used for the converted result.
                        Chronology f = combinedChrono != null ? combinedChrono : IsoChronology.INSTANCE;
                        tempAccessor = f.zonedDateTime(Instant.from(tempAccessor), fixedZone);
                        // These assignments mirror those at the end of the constructor; keep the
                        // two in step.
                        this.temporal = tempAccessor;
                        this.locale = formatter.b;
                        this.parsed = formatter.c;
                        return;
                    } else {
                        ZoneId normalizedZone;
                        // A fixed-offset zone is reduced to its offset so it can be compared with
                        // the temporal's offset. The offset is the same at every instant, so EPOCH
                        // serves.
                        try {
                            final ZoneRules zoneRules = fixedZone.getRules();
                            if (zoneRules.isFixedOffset()) {
                                normalizedZone = zoneRules.getOffset(Instant.EPOCH);
                            } else {
                                normalizedZone = fixedZone;
                            }
                        } catch (final ZoneRulesException ex) {
                            // Rules that cannot be loaded leave the zone as given. It is then not
                            // a ZoneOffset, so the check below is skipped.
                            normalizedZone = fixedZone;
                        }
                        final ZoneOffset baseZone = tempAccessor.query(TemporalQueries.OFFSET);
                        // Only a definite mismatch fails. An override of +02:00 on a temporal with
                        // offset +01:00 throws, while a temporal with no offset passes.
                        if (normalizedZone instanceof ZoneOffset && baseZone != null && !normalizedZone.equals(baseZone)) {
                            throw new DateTimeException("Invalid override zone for temporal: " + fixedZone + " " + tempAccessor);
                        }
                    }
                }
                // validate the override chronology
                ChronoLocalDate cdate = null;
                if (fixedChrono != null) {
                    if (tempAccessor.isSupported(ChronoField.EPOCH_DAY)) {
                        // combinedChrono equals fixedChrono here. The converted date supplies
                        // every date-based field.
                        cdate = combinedChrono.date(tempAccessor);
                    } else {
                        // An ISO override on a temporal reporting no chronology is let through,
                        // its fields being taken as ISO. Otherwise, any date-based field without
                        // an epoch day cannot be converted and fails.
                        if (fixedChrono != IsoChronology.INSTANCE || effectiveChrono != null) {
                            for (ChronoField f2 : ChronoField.values()) {
                                if (f2.isDateBased() && tempAccessor.isSupported(f2)) {
                                    throw new DateTimeException("Invalid override chronology for temporal: " + fixedChrono + " " + tempAccessor);
                                }
                            }
                        }
                    }
                }
                // cdate stays null when no chronology override applies, and every field is then
                // read from the base.
                tempAccessor = new OverrideTemporal(cdate, tempAccessor, combinedChrono, combinedZone);
            }
        }
        this.temporal = tempAccessor;
        this.locale = formatter.b;
        this.parsed = formatter.c;
    }

    /**
     * Leaves an optional section.
     */
    public void endOptional() {
       // Depth 0 means outside any optional section for getFieldValue and query, so each decrement
       // must match an earlier increment.
       --depth;
    }

    /**
     * Gets the value of the specified field from the temporal.
     * <p>
     * Inside an optional section a field that cannot be read yields {@code null}
     * instead of an exception.
     *
     * @param field the field to query, not null
     * @return the value for the field, null if unavailable inside an optional section
     */
    public Long getFieldValue(final TemporalField field) {
        try {
            return temporal.getLong(field);
        } catch (DateTimeException ex) {
            // Inside an optional section a missing field yields null so the section can be
            // skipped. At depth 0 the exception propagates.
            if (depth > 0) {
                return null;
            }
            throw ex;
        }
    }

    //-----------------------------------------------------------------------

    /**
     * Gets the value of the specified query.
     * <p>
     * This will return the result of the query on the temporal.
     * See {@link TemporalAccessor#query(TemporalQuery)} for query details.
     *
     * @param querySet the query to use, not null
     * @param <R>      the type of the result
     * @return the result of the query, null if not found inside an optional section
     */
    public <R> R query(TemporalQuery<R> querySet) {
        final R result = temporal.query(querySet);
        // A null result is an error only outside optional sections.
        if (result == null && depth == 0) {
            throw new DateTimeException("Unable to extract value: " + temporal.getClass());
        }
        return result;
    }

    //-----------------------------------------------------------------------

    /**
     * Returns a string version of the temporal for debugging.
     *
     * @return the temporal's string form, not null
     */
    @Override
    public String toString() {
        return temporal.toString();
    }

}
