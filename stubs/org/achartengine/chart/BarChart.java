// Stand-in for the achartengine library, written for this project from its callers.
package org.achartengine.chart;

public class BarChart {
    public enum Type { DEFAULT, STACKED }
}
