/*
 * Stand-in for Luban (top.zibin.luban), which no registry serves: only the members this app
 * calls, written from its callers.
 */
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
