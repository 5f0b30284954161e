package com.elverel.commandline;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import uk.co.flamingpenguin.jewel.cli.ArgumentValidationException;

/**
 * A command line switch: the first argument names a command, the rest are handed to it.
 * The commands are the public methods of a command object that carry {@link Command}; a
 * subclass's override replaces the method it overrides. Names match without regard to case.
 */
public class SwitchCommand {
    private static final String HELP = "help";

    private final String m_name;
    private final String m_description;
    private final Object m_commandObject;
    private final Map<String, Method> m_commands;

    private SwitchCommand(String name, String description, Object commandObject, Map<String, Method> commands) {
        m_name = name;
        m_description = description;
        m_commandObject = commandObject;
        m_commands = Collections.unmodifiableMap(commands);
    }

    /**
     * Builds a switch over the {@link Command} methods of the given object.
     */
    public static SwitchCommand fromCommandObject(String name, String description, Object commandObject) {
        if (commandObject == null) {
            throw new IllegalArgumentException("commandObject must not be null");
        }
        Map<String, Method> commands = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Method method : commandObject.getClass().getMethods()) {
            Method annotated = findAnnotated(commandObject.getClass(), method);
            if (annotated == null || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || params[0] != String[].class) {
                continue;
            }
            method.setAccessible(true);
            commands.put(method.getName(), method);
        }
        return new SwitchCommand(name, description, commandObject, commands);
    }

    /**
     * Looks for {@link Command} on the method or on a method it overrides.
     */
    private static Method findAnnotated(Class<?> type, Method method) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(method.getName(), method.getParameterTypes());
                if (m.isAnnotationPresent(Command.class)) {
                    return m;
                }
            } catch (NoSuchMethodException e) {
                // not declared here; look further up
            }
        }
        return null;
    }

    public String getName() {
        return m_name;
    }

    public String getDescription() {
        return m_description;
    }

    /**
     * Runs the command named by the first argument with the remaining arguments.
     *
     * @return the command's result as text (empty for commands that return nothing), or the usage
     *         text when no command or "help" is given
     * @throws ArgumentValidationException when the command is unknown
     */
    public String execute(String... args) throws ArgumentValidationException {
        if (args == null || args.length == 0 || HELP.equalsIgnoreCase(args[0])
                || "--help".equalsIgnoreCase(args[0]) || "-h".equals(args[0])) {
            return getUsage();
        }
        Method method = m_commands.get(args[0]);
        if (method == null) {
            throw new ArgumentValidationException(new UnknownCommandError(args[0], getUsage()));
        }
        String[] rest = Arrays.copyOfRange(args, 1, args.length);
        try {
            Object result = method.invoke(m_commandObject, (Object) rest);
            return result == null ? "" : result.toString();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot run command " + method.getName(), e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    /**
     * The name, description and one line per command.
     */
    public String getUsage() {
        StringBuilder sb = new StringBuilder();
        sb.append("Usage: ").append(m_name).append(" <command> [args]");
        if (m_description != null && !m_description.isEmpty()) {
            sb.append(System.lineSeparator()).append(m_description);
        }
        sb.append(System.lineSeparator()).append("Commands:");
        for (Map.Entry<String, Method> entry : m_commands.entrySet()) {
            sb.append(System.lineSeparator()).append("  ").append(entry.getKey());
            Method annotated = findAnnotated(m_commandObject.getClass(), entry.getValue());
            String description = annotated == null ? "" : annotated.getAnnotation(Command.class).description();
            if (!description.isEmpty()) {
                sb.append(" - ").append(description);
            }
        }
        return sb.toString();
    }

    private static final class UnknownCommandError implements ArgumentValidationException.ValidationError {
        private final String m_command;
        private final String m_usage;

        UnknownCommandError(String command, String usage) {
            m_command = command;
            m_usage = usage;
        }

        @Override
        public String getMessage() {
            return String.format(Locale.ROOT, "Unknown command: %s%n%s", m_command, m_usage);
        }

        @Override
        public ErrorType getErrorType() {
            return ErrorType.UnexpectedOption;
        }

        @Override
        public String toString() {
            return getMessage();
        }
    }
}
