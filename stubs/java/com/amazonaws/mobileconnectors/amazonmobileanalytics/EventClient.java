// Stand-in for the AWS Mobile Analytics SDK's event client, which is not served here: recorded events are kept in
// memory, in order, where a test or a run reads them through getRecordedEvents().
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventClient {

    private final List<AnalyticsEvent> recorded = Collections.synchronizedList(new ArrayList<AnalyticsEvent>());

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public void recordEvent(AnalyticsEvent event) {
        recorded.add(event);
    }

    /** The events given to recordEvent, oldest first. */
    public List<AnalyticsEvent> getRecordedEvents() {
        return recorded;
    }
}
