package com.brilavik.common.network.data;

import java.util.ArrayList;

/**
 * The sections of a package target list.
 */
public class DataListSection extends ArrayList<DataSection> {
}
