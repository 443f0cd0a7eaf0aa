/* Stand-in for the maker's com.alibaba.biz.command.Command: a named command with a mutable parameter map (written from this repository's callers). */
package com.alibaba.biz.command;

import java.util.Map;

public interface Command {

    String getName();

    Map getParameters();
}
