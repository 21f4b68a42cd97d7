/*
 * Mutable pair of public start and end integers, set by the constructor.
 */
package oms.mmc.app.almanac.dingyue.entity;

public class Range {
    public int start;
    public int end;

    public Range(int start,int end){
        this.start = start;
        this.end = end;
    }
}
