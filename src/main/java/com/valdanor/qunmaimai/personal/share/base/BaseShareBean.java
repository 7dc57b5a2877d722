/*
 * An empty base type for share list items; the adapter and holders pass items around as this type.
 */
package com.valdanor.qunmaimai.personal.share.base;

public class BaseShareBean {
}
