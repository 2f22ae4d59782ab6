/*
 * Stand-in for the cn.com.venvy SDK's IParseJson: a parser from P (JSON text or object) to R.
 */
package cn.com.venvy.common.interf;

public interface IParseJson<R, P> {
    R parseData(P data);
}
