/* Stand-in for the maker's com.alibaba.biz.command.CommandSupport: a command name plus a live HashMap of parameters (written from this repository's callers). */
package com.alibaba.biz.command;

import java.util.HashMap;
import java.util.Map;

public class CommandSupport implements Command {

    private final String name;

    private final Map    parameters = new HashMap();

    public CommandSupport(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map getParameters() {
        return parameters;
    }

    public String toString() {
        return "Command[" + name + "]" + parameters;
    }
}
