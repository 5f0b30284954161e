package com.elverel.utils.yaml;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * YAML text of plain values (maps, lists, strings, numbers, booleans). Loading builds plain values
 * only, never objects of named classes.
 */
public final class YamlHelper
{
    private YamlHelper()
    {
    }

    /** The value in block style, one entry per line. */
    public static String dumpToYamlBlock(Object value)
    {
        return newYaml(DumperOptions.FlowStyle.BLOCK).dump(value);
    }

    /** The value in flow style, on one line. */
    public static String dumpToYamlFlow(Object value)
    {
        return newYaml(DumperOptions.FlowStyle.FLOW).dump(value);
    }

    /**
     * @throws org.yaml.snakeyaml.error.YAMLException when the text is no YAML of plain values
     */
    public static Object loadFromYaml(String yaml)
    {
        return newYaml(DumperOptions.FlowStyle.BLOCK).load(yaml);
    }

    private static Yaml newYaml(DumperOptions.FlowStyle style)
    {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(style);
        return new Yaml(new SafeConstructor(new LoaderOptions()), new org.yaml.snakeyaml.representer.Representer(options), options);
    }
}
