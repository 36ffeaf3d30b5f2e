package com.brilavik.common.network.data;

import java.util.ArrayList;

/**
 * The ads of one section.
 */
public class DataListAD extends ArrayList<DataAD> {
}
