/*
 * Estimates throughput over about the last second. addSamples stamps each amount with
 * System.nanoTime and keeps a running sum over a time-ordered set. getSpeedPerSecond scales that
 * sum by the span between the oldest and newest kept samples.
 */
package cz.elmeren.cc.sdk;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Tracks transfer speed.
 */
public class CCSpeedometer {
    
    private final TreeSet<Entry> tree = new TreeSet<>();
    private long sum;
    
    public void addSamples(long amount) {
        long time = System.nanoTime();
        Entry e = new Entry(time, amount);
        // floor finds the newest sample at or before one second ago. Older samples are dropped,
        // but that sample itself stays, so the window can slightly exceed a second.
        Entry oldestKept = tree.floor(new Entry(time - 1_000_000_000L, 0));
        if(oldestKept != null) {
            SortedSet<Entry> head = tree.headSet(oldestKept);
            for (Entry elem : head) {
                sum -= elem.value;
            }
            head.clear();
        }
        // A second sample in the same clock tick is not kept, so its amount is not counted either.
        if(tree.add(e)) {
            sum += e.value;
        }
    }
    
    public double getSpeedPerSecond() {
        if(tree.isEmpty()) return 0;
        long startTime = tree.first().ts, endTime = tree.last().ts;
        // With a single timestamp there is no span to divide by, so the amount is returned as is.
        if(startTime == endTime) return tree.first().value;
        // Example: a sum of 3000 over a 0.5 s span gives 6000 per second.
        return sum * (1.0e9 / (endTime - startTime));
    }
    
    private record Entry(long ts, long value) implements Comparable<Entry> {

        @Override
        public int compareTo(Entry o) {
            return Long.compare(ts, o.ts);
        }
        
    }
    
}
