/*
 * Drives GoogleFitService through Host under Robolectric and checks what reaches a
 * FitResultReceiver: every result code, in order, and the last Bundle. Host.reset gives each test
 * Fit with no data and no consent, so tests that read data grant access first.
 */
package com.jalmevik.jolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.fitness.Fitness;
import com.jalmevik.jolt.models.DailyTotal;
import com.jalmevik.jolt.sync.FitResultReceiver;
import com.jalmevik.jolt.utils.JoltPreferences;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitServiceTest {

    /**
     * JUnit makes a new instance per test, so this list spans only one test's requests. Two
     * requests give 0, 1, 0, 1, while result keeps only the last Bundle.
     */
    private final List<Integer> codes = new ArrayList<>();
    private Bundle result;

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void historyHasOneDailyTotalADayAndTheSums() throws Exception {
        Fitness.setAccessGranted(true);
        // Day 0 gets 1000 + 500 steps and 100 kcal, day 1 nothing, and day 2 gets 2000 steps. The
        // 9999 steps at exactly the end time are expected to fall outside the range.
        DateTime start = new DateTime(2026, 3, 1, 0, 0);
        Fitness.record(Fitness.TYPE_STEPS, start.plusHours(9).getMillis(), 1000f);
        Fitness.record(Fitness.TYPE_STEPS, start.plusHours(20).getMillis(), 500f);
        Fitness.record(Fitness.TYPE_CALORIES, start.plusHours(20).getMillis(), 100f);
        Fitness.record(Fitness.TYPE_STEPS, start.plusDays(2).plusHours(1).getMillis(), 2000f);
        // Outside the range asked for.
        Fitness.record(Fitness.TYPE_STEPS, start.plusDays(3).getMillis(), 9999f);

        GoogleFitService service = Host.runService(request(7)
                .putExtra("extraStartDate", start.getMillis())
                .putExtra("extraEndDate", start.plusDays(3).getMillis()));

        // Passes only at SDK level O or higher, where onCreate calls startForeground.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(List.of(0, 1), codes);
        ArrayList<DailyTotal> totals = result.getParcelableArrayList("fitHistoryData");
        assertEquals(3, totals.size());
        // The empty middle day is still expected as its own DailyTotal, with 0 steps.
        assertEquals(start.plusDays(1), totals.get(1).getDate());
        assertEquals(List.of(1500, 0, 2000), List.of(totals.get(0).getSteps(), totals.get(1).getSteps(), totals.get(2).getSteps()));
        assertEquals(100f, totals.get(0).getEnergy(), 0);
        assertEquals(3500, result.getInt("extraSteps"));
        assertEquals(100.0, result.getDouble("extraCalories"), 0);
    }

    @Test
    public void latestWeightAndHeightAreStoredInKgAndCm() throws Exception {
        Fitness.setAccessGranted(true);
        // The reading at time 2000 (81 kg) is expected over the one at 1000 (90 kg), though it is
        // recorded first.
        Fitness.record(Fitness.TYPE_WEIGHT, 2000, 81f);
        Fitness.record(Fitness.TYPE_WEIGHT, 1000, 90f);
        Fitness.record(Fitness.TYPE_HEIGHT, 1000, 1.8f);

        Host.runService(request(4));
        Host.runService(request(5));

        assertEquals(81f, JoltPreferences.getJoltUserBodyWeight(Host.app()), 0);
        // 1.8f times 100 is not exactly 180 in float, hence the 0.001 tolerance.
        assertEquals(180f, JoltPreferences.getJoltUserBodyHeight(Host.app()), 0.001);
        assertEquals(List.of(0, 1, 0, 1), codes);
    }

    @Test
    public void readWithoutConsentAnswersError() throws Exception {
        // No access granted, so the read is expected to answer 0 then -1 over a range of 86400000
        // ms.
        Host.runService(request(7).putExtra("extraStartDate", 0L).putExtra("extraEndDate", 86400000L));

        assertEquals(List.of(0, -1), codes);
    }

    private Intent request(int requestType) {
        // Built on the test thread's looper, so results arrive as Host idles the main looper.
        FitResultReceiver receiver = new FitResultReceiver(new Handler());
        receiver.setReceiver((resultCode, resultData) -> {
            codes.add(resultCode);
            result = resultData;
        });
        return new Intent(Host.app(), GoogleFitService.class)
                .putExtra("requestType", requestType)
                .putExtra("result_receiver", receiver);
    }
}
