/* Stand-in for the maker's SOFATracer core stat key: key, result, end and load-test flag, the aggregation key
   of the stat log (written from this repository's callers). */
package com.alipay.common.tracer.core.reporter.stat.model;

public class StatKey {

    private String  key;
    private String  result;
    private String  end;
    private boolean loadTest;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public boolean isLoadTest() {
        return loadTest;
    }

    public void setLoadTest(boolean loadTest) {
        this.loadTest = loadTest;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StatKey)) {
            return false;
        }
        StatKey other = (StatKey) o;
        return loadTest == other.loadTest && eq(key, other.key) && eq(result, other.result)
               && eq(end, other.end);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int h = key == null ? 0 : key.hashCode();
        h = 31 * h + (result == null ? 0 : result.hashCode());
        h = 31 * h + (end == null ? 0 : end.hashCode());
        return 31 * h + (loadTest ? 1 : 0);
    }

    @Override
    public String toString() {
        return "StatKey{key=" + key + ", result=" + result + ", end=" + end + ", loadTest=" + loadTest
               + "}";
    }
}
