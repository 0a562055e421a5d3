/*
 * Resolves a bank category from a union number and a bank name, narrowing the candidates step by
 * step and returning null unless exactly one is left.
 */
package kd.tmc.am.business.service.integration;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BankCateHelper {

    /**
     * 查询银行类别，适当做模糊查询，详细规则
     * 1. 根据银联编号的前三位查询银行类别
     * 2. 若找到唯一一条，则认为找到了银行类别
     * 3. 若找到了多条，则进一步判断银行类别的中文名称前两个文字是否一样，若一样则再次判断数量是否唯一
     * 4. 若仍有多条，则进一步判断银行类别的中文名称前四个文字是否一样，若一样则再次判断数量是否唯一
     * 5. 若以上办法找不到，则返回null
     * @param name 银行名称
     * @param unionNumber  银联编号
     * @return 匹配到的银行类别，未匹配到时为null
     */
    public static DynamicObject findBankCate(String name, String unionNumber) {
        DynamicObject bankCate = null;
        // Only the first three characters of the union number select the candidates.
        String unionNumPrefix = StringUtils.substring(unionNumber, 0, 3);

        // Categories whose type_code starts with the prefix match, except those whose code is a
        // single space.
        QFilter typeCodeFilter = new QFilter("type_code", "like", unionNumPrefix + "%")
                .and(new QFilter("type_code", "!=", " "));
        DynamicObject[] bankCateList = BusinessDataServiceHelper.load("bd_bankcgsetting",
                "id, logo, name", new QFilter[]{typeCodeFilter});
        if (bankCateList.length == 1) {
            bankCate = bankCateList[0];
        } else if (bankCateList.length > 1) {
            // 进一步判断，中文名称前两个文字是否一致
            List<DynamicObject> list = Arrays.stream(bankCateList).filter(o -> {
                        String cateName = o.getString("name");
                        String namePrefix = StringUtils.substring(name, 0, 2);
                        return cateName.startsWith(namePrefix);
                    })
                    .collect(Collectors.toList());
            if (list.size() == 1) {
                bankCate = list.get(0);
            } else if (list.size() > 1) {
                // This pass filters the survivors of the two-character pass. Example: three
                // categories share the prefix 123, two of their names begin with the bank name's
                // first two characters AB, and only one begins with ABCD, so that one is returned.
                list = list.stream().filter(o -> {
                            String cateName = o.getString("name");
                            String namePrefix = StringUtils.substring(name, 0, 4);
                            return cateName.startsWith(namePrefix);
                        })
                        .collect(Collectors.toList());
                // Zero or several survivors leave bankCate null.
                if (list.size() == 1) {
                    bankCate = list.get(0);
                }
            }
        }

        return bankCate;
    }
}
