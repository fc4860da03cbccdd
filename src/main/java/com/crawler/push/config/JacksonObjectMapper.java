/*
 * Configures an ObjectMapper for JSON: dates use the GMT+8 zone, single-quoted JSON is accepted,
 * and property names are converted between camelCase and lower case with underscores. Enums are
 * written and read through toString, unknown properties are ignored on reading, and beans with no
 * properties serialize without error.
 */
package com.crawler.push.config;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

import java.util.TimeZone;

public class JacksonObjectMapper extends ObjectMapper {

    private static final long serialVersionUID = -624755482354300157L;

    @SuppressWarnings("deprecation")
    public JacksonObjectMapper() {
        super.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        super.enable(JsonParser.Feature.ALLOW_SINGLE_QUOTES);// 允许使用单引号
        super.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);// 空对象不抛异常
        // Applies in both directions, so for example targetId is written as target_id and
        // target_id is read back into targetId.
        super.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
        super.enable(SerializationFeature.WRITE_ENUMS_USING_TO_STRING);  //使用字符串值作为枚举类型的序列化值
        // This only affects Map entries; null bean fields are still written.
        super.disable(SerializationFeature.WRITE_NULL_MAP_VALUES); //序列化Map 时，略过所有值为null 的键值对
        super.enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING);  //反序列化枚举值时，使用toString 作为序列化值
        super.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);  //对象存在未知属性时是否抛出异常
        super.setAnnotationIntrospector(new JacksonAnnotationIntrospector());
    }
}
