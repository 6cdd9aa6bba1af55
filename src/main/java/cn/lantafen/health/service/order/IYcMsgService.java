package cn.lantafen.health.service.order;

import cn.lantafen.health.bean.order.YcMsg;

import java.util.List;

/**
 * 消息记录Service接口
 *
 */
public interface IYcMsgService 
{
    /**
     * 新增消息记录
     *
     * @param ycMsg 消息记录
     * @return 结果
     */
    public int insertYcMsg(YcMsg ycMsg);

    /**
     * 删除消息记录
     *
     * @param {id}[id] 消息记录ID
     * @return 结果
     */
    public int deleteYcMsg(Long id);

    /**
     * 修改消息记录
     *
     * @param ycMsg 消息记录
     * @return 结果
     */
    public int updateYcMsg(YcMsg ycMsg);

    /**
     * 查询消息记录
     *
     * @param {id}[id] 消息记录ID
     * @return 消息记录
     */
    public YcMsg selectYcMsgById(Long id);

    /**
     * 查询消息记录
     *
     * @param ycMsg 消息记录
     * @return 消息记录
     */
    public YcMsg selectYcMsg(YcMsg ycMsg);
    /**
     * 按查询消息记录列表
     *
     * @param ycMsg 消息记录
     * @return 消息记录集合
     */
    public List<YcMsg> selectListYcMsg(YcMsg ycMsg);
}
