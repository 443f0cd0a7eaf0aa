package com.alipay.common.lang.ip;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.springframework.core.io.Resource;

/**
 * Loads IP ranges from a space-separated text file into the inherited ipMap and starts, keyed by
 * range start.
 */
public class IPRepositoryYahooImpl extends AbstractIPRepository {

    private static final Logger logger = LoggerFactory.getLogger(IPRepositoryYahooImpl.class);

    private Resource dataFile;

    @Override
    public void afterPropertiesSet() throws Exception {
        // Fails at startup rather than leaving an empty repository.
        if (dataFile == null) {
            throw new IllegalArgumentException("dataFile is null! ");
        }

        logger.info("开始载入IP库.........");
        long start = System.currentTimeMillis();
        BufferedReader reader = new BufferedReader(new InputStreamReader(dataFile.getInputStream()));

        String line;
        String[]     tokens;
        int          i      = 0;
        try {
            while (true) {
                // The counter is raised before each read and counts blank lines too, so it matches
                // the file's line number, starting at 1.
                i ++;
                line = reader.readLine();
                if (line == null) {
                    break;
                }

                if (StringUtil.isBlank(line)) {
                    continue;
                }

                // Needs exactly six fields: start, end, two unused fields, province, city. For
                // "16777216 16777471 a b 广东 广州", the range is 16777216 to 16777471. A non-numeric
                // start or end throws and stops the load; the reader is still closed.
                tokens = StringUtil.split(line, " ");
                if (tokens.length != 6) {
                    System.out.println("第" + i + "行格式不正确: " + line);
                    continue;
                }

                Long        startIP = Long.valueOf(tokens[0]);
                Long        endIP = Long.valueOf(tokens[1]);
                String      country;
                String      province = tokens[4];
                String      city = tokens[5];

                // Foreign ranges and the generic China entry keep only the country, with no
                // province or city.
                if (StringUtil.equals(province, "国外")) {
                    country = "国外";
                    city = null;
                    province = null;
                } else if (StringUtil.equals(province, "中国其它")) {
                    country = "中国";
                    city = null;
                    province = null;
                } else {
                    country = "中国";
                }

                // 省和市相同（直辖市）时只保留省。
                if (StringUtil.equals(province, city)) {
                    city = null;
                }

                IPInfo      ipInfo = new IPInfo();

                ipInfo.setIpStart(startIP);
                ipInfo.setIpEnd(endIP);
                ipInfo.setCountry(country);
                ipInfo.setProvince(province);
                ipInfo.setCity(city);

                // A repeated start address replaces the earlier map entry.
                ipMap.put(startIP, ipInfo);
                starts.add(startIP);
            }
        } finally {
            reader.close();
        }

        long end = System.currentTimeMillis();
        // Elapsed time uses integer division, so a load under one second logs 0.
        logger.info("完成IP库的载入. 共载入" + starts.size() + "条IP纪录, 用时：" + ((end - start) / 1000) + "秒.");
    }

    public void setDataFile(Resource dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    public void refreshData() throws Exception {
    }
}
