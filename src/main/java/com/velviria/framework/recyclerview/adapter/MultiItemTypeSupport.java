package com.velviria.framework.recyclerview.adapter;

/**
 * Several item types, each with its own layout (same calls as ItemLayoutProvider).
 */
public interface MultiItemTypeSupport<T> extends ItemLayoutProvider<T> {
}
