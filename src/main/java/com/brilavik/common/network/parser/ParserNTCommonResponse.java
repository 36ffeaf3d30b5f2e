package com.brilavik.common.network.parser;

/**
 * Base of the parsers that read a server response into a result object.
 */
public abstract class ParserNTCommonResponse extends ParserNTCommon {
}
